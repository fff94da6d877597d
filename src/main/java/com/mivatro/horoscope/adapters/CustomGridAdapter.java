/*
 * Feeds a grid whose cells each show a label and an image taken from two parallel arrays at the
 * same index. The count comes from the labels array, so the image array must be at least as long.
 * getItem returns the image resource id boxed as an Integer, and getText returns the label.
 */
package com.mivatro.horoscope.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatro.horoscope.R;

public class CustomGridAdapter extends BaseAdapter {
    private Context mContext;
    private final String[] labels;
    private final int[] imageId;

    public CustomGridAdapter(Context context, String[] name, int[] imageIds) {
        mContext = context;
        imageId = imageIds;
        labels = name;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return imageId[position];
    }


    public String getText(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        // A recycled cell is reused, and only a missing one is inflated from grid_single.
        if (convertView == null) {
            // Inflated with no parent, so the root's own layout parameters from the XML are not
            // applied.
            grid = inflater.inflate(R.layout.grid_single, null);
        } else {
            grid = convertView;
        }

        // bind the cell for this position, also when the view is recycled
        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
        textView.setText(labels[position]);
        imageView.setImageResource(imageId[position]);
        return grid;
    }
}
