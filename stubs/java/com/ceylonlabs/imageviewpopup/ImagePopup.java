/*
 * Stand-in for the ImagePopup library (com.ceylonlabs.imageviewpopup), which no reachable registry serves.
 * A small working replacement with the calls this app makes: initiatePopup prepares a dialog that shows
 * the drawable full size on the background colour set on this view, and viewPopup shows it.
 */
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImagePopup extends ImageView {

    private boolean imageOnClickClose;
    private boolean hideCloseIcon;
    private int popupBackgroundColor = Color.BLACK;
    private Dialog dialog;

    public ImagePopup(Context context) {
        super(context);
    }

    /**
     * When true, a tap on the shown image closes the popup.
     */
    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    /**
     * When true, the popup has no close icon in its corner.
     */
    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    /**
     * Also the popup's background colour.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        popupBackgroundColor = color;
    }

    /**
     * Prepares the popup for drawable, with the options set so far. A null drawable prepares no
     * popup, so the next viewPopup shows nothing.
     */
    public void initiatePopup(Drawable drawable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (drawable == null) {
            return;
        }
        Context context = getContext();
        final Dialog popup = new Dialog(context);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setCanceledOnTouchOutside(true);

        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(popupBackgroundColor);

        ImageView image = new ImageView(context);
        image.setImageDrawable(drawable);
        image.setAdjustViewBounds(true);
        image.setScaleType(ScaleType.FIT_CENTER);
        layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (imageOnClickClose) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });
        }

        if (!hideCloseIcon) {
            ImageView close = new ImageView(context);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setContentDescription("Close");
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });
            layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        popup.setContentView(layout);
        Window window = popup.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog = popup;
    }

    /**
     * Shows the popup prepared by initiatePopup; does nothing when none is prepared.
     */
    public void viewPopup() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
