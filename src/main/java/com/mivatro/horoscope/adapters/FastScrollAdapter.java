/*
 * Shows dream-book words in a RecyclerView, with a search filter and a letter-to-row index for a
 * fast scroller. Rows always come from filteredList; mDataset is only the source the filter reads.
 * update copies the given words into both lists and replaces the index. The filter computes
 * matches, then publishResults swaps them in and rebuilds the index through
 * DreambookFragment.calculateIndexesForName. The constructor does not fill filteredList, so no
 * rows show until update runs or a filter result is published.
 */
package com.mivatro.horoscope.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivatro.horoscope.R;
import com.mivatro.horoscope.fragments.DreambookFragment;
import com.mivatro.horoscope.models.LetterWord;
import com.mivatro.horoscope.views.FastScrollRecyclerViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FastScrollAdapter extends RecyclerView.Adapter<FastScrollAdapter.ViewHolder>
        implements FastScrollRecyclerViewInterface, Filterable {
    private Context context;
    /**
     * Set to the constructor's list, so update's clear and refill also changes the caller's list.
     */
    private ArrayList<LetterWord> mDataset = new ArrayList<>();
    private ArrayList<LetterWord> filteredList = new ArrayList<>();
    /**
     * The same map object is returned by getMapIndex and is changed in place, so the scroller
     * holding it sees each new index.
     */
    private HashMap<String, Integer> mMapIndex = new HashMap<>();

    public FastScrollAdapter(Context context, ArrayList<LetterWord> list, HashMap<String, Integer> mapIndex) {
        super();
        this.mDataset = list;
        this.mMapIndex = mapIndex;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_row_dreambook, parent, false);
        // The row layout's root must itself be a TextView, or this cast throws.
        return new ViewHolder((TextView) v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(filteredList.get(position).getWord());
    }

    //search filter
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<LetterWord> filteredWords = new ArrayList<>();

                // Matching is a case-insensitive substring test. An empty query matches every
                // word, and matches keep mDataset's order. This method runs on a Filter worker
                // thread.
                String constraint = charSequence.toString().toLowerCase();
                for (int i = 0; i < mDataset.size(); i++) {
                    LetterWord data = mDataset.get(i);
                    String word = data.getWord();
                    if (word.toLowerCase().contains(constraint))
                        filteredWords.add(data);
                    if (!word.toLowerCase().contains(constraint))
                        filteredWords.remove(data);
                }
                results.count = filteredWords.size();
                results.values = filteredWords;
                return results;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Shows a new list object. mMapIndex is refilled so each letter gives the first
                // filtered row starting with it; letters with no such row drop out.
                filteredList = (ArrayList<LetterWord>) filterResults.values;
                mMapIndex.clear();
                mMapIndex.putAll(DreambookFragment.calculateIndexesForName(filteredList));
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    public LetterWord getItem(int id) {
        return filteredList.get(id);
    }

    /**
     * Also resets the filter: filteredList becomes the full list and the given index replaces the
     * current one.
     */
    public void update(List<LetterWord> list, HashMap<String, Integer> mapIndex) {
        mDataset.clear();
        mDataset.addAll(list);
        filteredList.clear();
        filteredList.addAll(mDataset);
        mMapIndex.clear();
        mMapIndex.putAll(mapIndex);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ViewHolder(TextView v) {
            super(v);
            mTextView = v;
        }
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        return mMapIndex;
    }
}
