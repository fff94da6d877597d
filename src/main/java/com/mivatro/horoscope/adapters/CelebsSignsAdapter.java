/*
 * Lists the zodiac signs, one row per entry of Constants.SIGNS, with name, image and date period
 * read from parallel arrays at the same index. Tapping a row opens CelebritiesListFragment for
 * that sign's one-based id. CelebritiesAdapter turns that numbering back into an index by
 * subtracting one. The fragment is swapped into R.id.container and added to the back stack.
 */
package com.mivatro.horoscope.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.horoscope.Constants;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.fragments.CelebritiesListFragment;
import com.orhanobut.logger.Logger;

public class CelebsSignsAdapter extends RecyclerView.Adapter<CelebsSignsAdapter.CelebritiesSignViewHolder> {

    /**
     * Cast to MainActivity when a row is tapped, so it must be that activity.
     */
    private Activity context;

    private String[] signs;

    public CelebsSignsAdapter(Activity context) {
        this.context = context;
        // The row count is Constants.SIGNS.length.
        this.signs = Constants.SIGNS;
    }

    @Override
    public CelebritiesSignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_row_celebs_signs, parent, false);
        return new CelebritiesSignViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CelebritiesSignViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // SIGNS_IMAGES and SIGNS_PERIODS must be at least as long as SIGNS, or the later rows
        // throw ArrayIndexOutOfBoundsException.
        holder.name.setText(Constants.SIGNS[position]);
        holder.image.setImageResource(Constants.SIGNS_IMAGES[position]);
        holder.period.setText(Constants.SIGNS_PERIODS[position]);
        holder.singleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is one-based: position 0 gives "1". The listener is reset on every bind,
                // so a recycled row opens its current sign.
                CelebritiesListFragment selectedFragment = CelebritiesListFragment.newInstance(String.valueOf(position+1));
                // Logs the zero-based position at error level.
                Logger.e("debug",String.valueOf(position));
                ((MainActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, selectedFragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return signs.length;
    }

    //class views holder
    class CelebritiesSignViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name, period;
        RelativeLayout singleRow;

        CelebritiesSignViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_celeb_sign);
            name = (TextView) itemView.findViewById(R.id.name_celeb_sign);
            period = (TextView) itemView.findViewById(R.id.period_celeb_sign);
            singleRow = (RelativeLayout) itemView.findViewById(R.id.single_row_celebrities_signs);
        }
    }
}
