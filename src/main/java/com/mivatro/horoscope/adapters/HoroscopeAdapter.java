/*
 * Shows horoscope sections as collapsible rows followed by one extra button row. getItemCount adds
 * one and getItemViewType marks the last position, so that position gets the button layout.
 * onBindViewHolder wires the button to open PersonalizeFragment. Section rows show a title and
 * tag-stripped text, and a title tap toggles the text and swaps an arrow icon chosen by the saved
 * theme. setHoroscopeForNextDay arms a one-time alert for a first section that has no text. The
 * code also reads the static HoroscopeFragment.horoscope and HoroscopeFragment.isItDaily.
 */
package com.mivatro.horoscope.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.PersonalizeFragment;
import com.mivatro.horoscope.models.Horoscope;

import java.util.ArrayList;
import java.util.List;

public class HoroscopeAdapter extends RecyclerView.Adapter<HoroscopeAdapter.HoroscopeViewHolder> {

    private Context context;
    private List<Horoscope> horoscopes = new ArrayList<>();
    /**
     * isClicked is shared by every row, so each title tap first reads it from that row's content
     * visibility.
     */
    private boolean isClicked = true, isHoroscopeForNextDaySelected;
    /**
     * Last arrow drawable chosen, shared by every row. It starts null, so under any other theme a
     * tap before any themed tap sets no icon.
     */
    private Drawable img;

    public HoroscopeAdapter(Context context, List<Horoscope> horoscopes) {
        this.context = context;
        this.horoscopes = horoscopes;
    }

    @Override
    public HoroscopeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HoroscopeViewHolder holder;

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // The view type is the layout resource id itself, so it directly picks the file to
        // inflate.
        if (viewType == R.layout.single_row_horoscope) {
            holder = new HoroscopeViewHolder(layoutInflater.inflate(R.layout.single_row_horoscope, parent, false));
        } else {
            holder = new HoroscopeViewHolder(layoutInflater.inflate(R.layout.button, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final HoroscopeViewHolder vh, int position) {

        //bind the button
        if (position == horoscopes.size()) {
            // Tints the button background from the saved "sign" preference.
            Methods.setButtonColor(context, vh.button.getBackground(), SharedPrefs.getInt("sign", context));
            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the static HoroscopeFragment.horoscope. The back-stack entry is named
                    // "personalize".
                    PersonalizeFragment selectedFragment = PersonalizeFragment.newInstance(HoroscopeFragment.horoscope);
                    ((MainActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, selectedFragment).addToBackStack("personalize").commit();
                    // Logs an event labelled with the button's current text.
                    Methods.sendLogEvent(context,vh.button, vh.button.getText().toString());
                }
            });

            //hide the button unless the daily horoscope is shown
            if (!HoroscopeFragment.isItDaily) {
                vh.button.setVisibility(View.GONE);
            }

            //bind the horoscopes
        } else {
            // A null section gets an empty title, which the check below then hides.
            vh.name.setText(horoscopes.get(position) == null ? "" : horoscopes.get(position).getName());
            // A missing section or section text empties the content view.
            if (horoscopes.get(position) == null || horoscopes.get(position).getText() == null) {
                vh.content.setText("");

                //show alert when horoscope is not available for next day
                if (isHoroscopeForNextDaySelected && position == 0) {
                    // The alert is raised only for the first section, once for each time the flag is
                    // set.
                    isHoroscopeForNextDaySelected = false;
                    // The dialog cannot be cancelled, so only the Ok button closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.no_next_day_horoscope_msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            } else
                vh.content.setText(Methods.removeTags(horoscopes.get(position).getText()));

            //hide the title when it is empty
            if (vh.name.getText().toString().isEmpty()) {
                vh.name.setVisibility(View.GONE);
            } else
                vh.name.setVisibility(View.VISIBLE);

            //onclick on horoscope title, set the visibility
            vh.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClicked = vh.content.getVisibility() == View.VISIBLE;
                    // Collapsing hides the text and sets the collapse arrow; expanding shows it
                    // and sets the expand arrow.
                    if (isClicked) {
                        vh.content.setVisibility(View.GONE);

                        // With any other theme, isClicked is not changed and img keeps its last
                        // value.
                        if (SharedPrefs.getString("theme", context).equals("whiteTheme")) {
                            img = ContextCompat.getDrawable(context, R.drawable.arrowcollapse_black);
                            isClicked = false;
                            vh.name.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                        }

                        if (SharedPrefs.getString("theme", context).equals("darkTheme")) {
                            img = ContextCompat.getDrawable(context, R.drawable.arrowcollapse);
                            isClicked = false;
                            vh.name.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                        }
                        vh.name.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    } else {
                        vh.content.setVisibility(View.VISIBLE);
                        if (SharedPrefs.getString("theme", context).equals("whiteTheme")) {
                            img = ContextCompat.getDrawable(context, R.drawable.arrowexpand_black);
                            isClicked = true;
                            vh.name.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                        }

                        if (SharedPrefs.getString("theme", context).equals("darkTheme")) {
                            img = ContextCompat.getDrawable(context, R.drawable.arrowexpand);
                            isClicked = true;
                            vh.name.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                        }
                        vh.name.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the section count: for 3 sections, positions 0 to 2 are sections and 3 is
        // the button.
        return horoscopes.size() + 1;
    }

    /**
     * Refills the list given to the constructor in place, then redraws all rows including the
     * button.
     */
    public void update(List<Horoscope> list) {
        horoscopes.clear();
        horoscopes.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the section count is the button row; every smaller position is a
        // section.
        return (position == horoscopes.size()) ? R.layout.button : R.layout.single_row_horoscope;
    }

    //class views holder
    class HoroscopeViewHolder extends RecyclerView.ViewHolder {
        TextView name, content;
        LinearLayout linearLayout;
        Button button;

        /**
         * Both row kinds use this holder. findViewById returns null for ids absent from the
         * inflated layout, so each bind branch uses only its own row's views.
         */
        HoroscopeViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.contentHoroscope);
            name = (TextView) itemView.findViewById(R.id.titleHoroscope);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.single_row_horoscope);
            button = (Button) itemView.findViewById(R.id.personalize);
        }
    }

    /**
     * Once armed, the alert fires on the next bind of position 0 that has no text, and the flag is
     * then cleared.
     */
    public void setHoroscopeForNextDay(boolean selected){
        isHoroscopeForNextDaySelected = selected;
    }
}
