/*
 * Builds a privacy consent dialog that back and outside taps cannot dismiss, so its two buttons
 * are the only ways out. Cancel finishes the host activity. Agree dismisses the dialog and starts
 * DatePickerActivity with "notFirstRun" set to 0. Clicks on the description text go through
 * TextViewClickMovement to onLinkClicked, which opens the privacy policy page in a browser.
 */
package com.mivatro.horoscope;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class PrivacyDialogFragment extends AppCompatDialogFragment implements TextViewClickMovement.OnTextViewClickMovementListener {


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new AppCompatDialog(getContext());
        dialog.setContentView(R.layout.privacy_dialog_fragment);

        bindViews(dialog);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    private void bindViews(Dialog dialog) {

        String welcomeText = getString(R.string.welcome_to, getString(R.string.app_name));
        TextView welcome = dialog.findViewById(R.id.welcome);
        welcome.setText(welcomeText);

        String description = getString(R.string.privacy_policy_description, getString(R.string.app_name));

        SpannableString content = new SpannableString(description);
        // Underlines the 14 characters from length - 15 up to length - 1, which stops one
        // character before the end of the description. A description shorter than 15 characters
        // makes setSpan throw IndexOutOfBoundsException.
        content.setSpan(new UnderlineSpan(), description.length() - 15, description.length() - 1, 0);

        TextView descriptionText = dialog.findViewById(R.id.description);
        descriptionText.setText(content);


        TextViewClickMovement linkMovement = new TextViewClickMovement(this, getContext());
        descriptionText.setMovementMethod(linkMovement);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getActivity returns null once the fragment is detached, so the check avoids a
                // NullPointerException on a late click.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent = new Intent(getContext(), DatePickerActivity.class);
                intent.putExtra("notFirstRun", 0);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onLinkClicked(String clickedWord, TextViewClickMovement.LinkType linkType) {

        // Every click reported here opens the same page; clickedWord and linkType are not read.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://labs.example/main/apps_privacy_policy"));
        if (getContext() != null) {
            getContext().startActivity(browserIntent);
        }
        // The dialog stays open, so back from the page the user still agrees or cancels.
    }

    @Override
    public void onLongClick(String clickedText) {
    }

}
