package com.mivatro.horoscope.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Draws a FastScrollRecyclerView's letter index over the list and keeps the rows clear of it.
 * Does nothing on other lists.
 */
public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private static final float MAX_TEXT_SIZE_SP = 14f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;

    public FastScrollRecyclerViewItemDecoration(Context context) {
        // The theme's secondary text colour, so the letters read on the dark and the white theme.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent instanceof FastScrollRecyclerView) {
            outRect.set(0, 0, ((FastScrollRecyclerView) parent).getIndexWidth(), 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!(parent instanceof FastScrollRecyclerView)) {
            return;
        }
        FastScrollRecyclerView list = (FastScrollRecyclerView) parent;
        List<String> sections = list.getSections();
        float letterHeight = list.getLetterHeight();
        if (sections.isEmpty() || letterHeight <= 0) {
            return;
        }
        paint.setTextSize(Math.min(letterHeight * 0.8f, maxTextSize));
        float x = list.getIndexLeft() + list.getIndexWidth() / 2f;
        float top = list.getIndexTop();
        // Offset from a cell's centre to the baseline that centres the glyphs in it.
        float baseline = -(paint.ascent() + paint.descent()) / 2f;
        for (int i = 0; i < sections.size(); i++) {
            canvas.drawText(sections.get(i), x, top + letterHeight * (i + 0.5f) + baseline, paint);
        }
    }
}
