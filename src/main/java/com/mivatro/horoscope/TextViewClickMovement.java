package com.mivatro.horoscope;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that reports taps and long presses on a TextView's text: a tap gives the word
 * under the finger, a long press gives the whole text.
 */
public class TextViewClickMovement extends LinkMovementMethod {

    /**
     * Receives the taps and long presses on the text.
     */
    public interface OnTextViewClickMovementListener {
        /**
         * The word under a tap ("" when the tap is not on a word).
         */
        void onLinkClicked(String clickedWord, LinkType linkType);

        /**
         * The whole text of the view after a long press.
         */
        void onLongClick(String clickedText);
    }

    /**
     * What a tapped word is. Only plain text is told apart for now.
     */
    public enum LinkType {
        TEXT
    }

    private final OnTextViewClickMovementListener listener;
    private final GestureDetector gestureDetector;
    /**
     * The view of the gesture in progress, set on every touch event before the detector runs.
     */
    private TextView widget;

    public TextViewClickMovement(OnTextViewClickMovementListener listener, Context context) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                TextViewClickMovement.this.listener.onLinkClicked(wordAt(event), LinkType.TEXT);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                TextViewClickMovement.this.listener.onLongClick(widget.getText().toString());
            }
        });
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        this.widget = widget;
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The run of letters and digits around the touched character of the current view.
     */
    private String wordAt(MotionEvent event) {
        CharSequence text = widget.getText();
        Layout layout = widget.getLayout();
        if (layout == null || text.length() == 0) {
            return "";
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = Math.min(layout.getOffsetForHorizontal(line, x), text.length() - 1);

        // The offset may fall just after the word when the finger is on its last letter.
        if (!Character.isLetterOrDigit(text.charAt(offset)) && offset > 0
                && Character.isLetterOrDigit(text.charAt(offset - 1))) {
            offset--;
        }
        int start = offset;
        int end = offset;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        return text.subSequence(start, end).toString();
    }
}
