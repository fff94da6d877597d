package com.mivatro.horoscope.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The app's on/off switch, a SwitchCompat. Listeners tell a user's tap from a change made in
 * code with isPressed(), which is true only while the switch is touched.
 */
public class SwitchPlus extends SwitchCompat {

    public SwitchPlus(Context context) {
        super(context);
    }

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
