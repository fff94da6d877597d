/*
 * Shows a list of celebrities in a RecyclerView, one row each with name, sign name, formatted
 * birthday and a thumbnail fetched over the network. For each position, onBindViewHolder reads the
 * Celeb and maps its one-based sign id into Constants.SIGNS. It then starts a DownloadImageTask
 * for the thumbnail and sets a row tap that opens CelebritiesInfoFragment through MainActivity's
 * fragment manager. The adapter keeps the list object it is given, and update refills that same
 * object in place before redrawing.
 */
package com.mivatro.horoscope.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.horoscope.Constants;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.fragments.CelebritiesInfoFragment;
import com.mivatro.horoscope.models.Celeb;
import com.mivatro.horoscope.utils.Config;
import com.orhanobut.logger.Logger;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CelebritiesAdapter extends RecyclerView.Adapter<CelebritiesAdapter.CelebritiesViewHolder> {

    /**
     * Inflates rows and, on a tap, is cast to MainActivity, so it must be that activity or the tap
     * throws ClassCastException.
     */
    private Context context;
    /**
     * Replaced by the constructor's list, so the initial empty list is never used, and update
     * changes the caller's list too.
     */
    private List<Celeb> celebrities = new ArrayList<>();

    public CelebritiesAdapter(Context context, List<Celeb> list) {
        this.context = context;
        this.celebrities = list;
    }

    @Override
    public CelebritiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.single_row_celebrities, parent, false);
        return new CelebritiesViewHolder(v);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final CelebritiesViewHolder holder, final int position) {
        // The sign id is a one-based number held as a string: "1" gives index 0, the first entry
        // of Constants.SIGNS. A non-numeric id throws NumberFormatException, and an id below 1 or
        // above the array length throws ArrayIndexOutOfBoundsException.
        int signIndex = Integer.parseInt(celebrities.get(position).getSignId()) - 1;
        holder.name.setText(celebrities.get(position).getName());
        holder.sign.setText(Constants.SIGNS[signIndex]);
        try {
            // If parsing fails, the birthday text is emptied.
            holder.birthday.setText(Methods.getDateCelebrities(celebrities.get(position).getBirthDate()));
        } catch (ParseException e) {
            holder.birthday.setText("");
            e.printStackTrace();
        }
        // The thumbnail URL is the API base, then a fixed thumbs path, then the celeb's picture
        // file name.
        String url = Config.API_BASE.concat("images/zodiac_ios/celebs/thumbs/").concat(celebrities.get(position).getPic());
        // A new download starts on every bind, including each rebind of a recycled holder. The
        // holder's earlier download is cancelled, so it cannot set its picture on this row.
        if (holder.download != null) holder.download.cancel(true);
        holder.download = new DownloadImageTask(holder.image).execute(url);
        holder.row_celebrities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and looked up again when the tap happens.
                // The fragment replaces R.id.container and is added to the back stack, so Back
                // returns to this list.
                CelebritiesInfoFragment selectedFragment = CelebritiesInfoFragment.newInstance(getItem(position));
                ((MainActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, selectedFragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return celebrities.size();
    }

    //return one CELEB info
    public Celeb getItem(int id) {
        return celebrities.get(id);
    }

    /**
     * Clears and refills the stored list rather than keeping the new one, then redraws every row.
     */
    public void update(List<Celeb> list) {
        celebrities.clear();
        celebrities.addAll(list);
        notifyDataSetChanged();
    }

    //class views holder
    class CelebritiesViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name, sign, birthday;
        RelativeLayout row_celebrities;
        /**
         * Last download started for this holder; kept only so the next bind can cancel it.
         */
        AsyncTask<String, Void, Bitmap> download;

        CelebritiesViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.celeb_image);
            name = (TextView) itemView.findViewById(R.id.celeb_name);
            sign = (TextView) itemView.findViewById(R.id.celeb_sign);
            birthday = (TextView) itemView.findViewById(R.id.celeb_bday);
            row_celebrities = (RelativeLayout) itemView.findViewById(R.id.single_row_celebrities);
        }
    }

    //class for downloading an image
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only the first URL is used. Any failure while opening or decoding is logged and yields
         * null.
         */
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread and is skipped for a cancelled task. A null bitmap clears the
         * image view.
         */
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
