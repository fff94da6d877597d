/*
 * Shows a fixed list of thirteen horoscope categories as checkbox rows and checks those whose name
 * appears in the caller's chosen list, once a "personalize" preference exists. While the
 * "isItUpdated" preference is nonzero, toggling a box adds or removes that category in the chosen
 * list. It also adds or strips the category's number in the shared string
 * HoroscopeFragment.personalization and saves that string under "personalize". While the
 * preference is zero, toggling only shows a dialog and rebinds the row. getCallback supplies a
 * drag handler that reorders the catalog rows in place.
 */
package com.mivatro.horoscope.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.models.Horoscope;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public class PersonalizeAdapter extends RecyclerView.Adapter<PersonalizeAdapter.PersonalizeViewHolder> {

    /**
     * The catalog behind every row; drags reorder it, so a position maps to a different category
     * after a move.
     */
    private ArrayList<Horoscope> horoscopes = new ArrayList<>();
    /**
     * The constructor assigns the caller's list itself, so toggles and update change that same
     * list.
     */
    private List<Horoscope> myHoroscopes = new ArrayList<>();
    private Context context;
    /**
     * Set from the "sign" preference on each bind and used to pick the checked colour; stays 0
     * until a "sign" value is read.
     */
    private int horoscopeId;

    public PersonalizeAdapter(Context context, List<Horoscope> myHoroscopes) {
        this.context = context;
        this.myHoroscopes = myHoroscopes;

        horoscopes.add(new Horoscope(1, context.getString(R.string.overview)));
        horoscopes.add(new Horoscope(3, context.getString(R.string.love_singles)));
        horoscopes.add(new Horoscope(4, context.getString(R.string.love_couples)));
        horoscopes.add(new Horoscope(5, context.getString(R.string.career)));
        horoscopes.add(new Horoscope(6, context.getString(R.string.beauty)));
        horoscopes.add(new Horoscope(7, context.getString(R.string.flirt)));
        horoscopes.add(new Horoscope(8, context.getString(R.string.teen)));
        horoscopes.add(new Horoscope(9, context.getString(R.string.finance)));
        horoscopes.add(new Horoscope(10,context.getString(R.string.mom)));
        horoscopes.add(new Horoscope(11, context.getString(R.string.gay)));
        horoscopes.add(new Horoscope(12, context.getString(R.string.lesbian)));
        horoscopes.add(new Horoscope(13, context.getString(R.string.dog)));
        horoscopes.add(new Horoscope(14, context.getString(R.string.cat)));
    }

    @Override
    public PersonalizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_personalize, parent, false);
        return new PersonalizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PersonalizeViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.title.setText(horoscopes.get(position).getName());
        final Horoscope horoscope = horoscopes.get(position);

        // Restores the unchecked state and look first, so a row shows checked and in the selected
        // colour only when it matches a saved choice.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(false);
        holder.checkBox.setBackgroundResource(R.drawable.checkbox_default);

        // Read on every bind, so a changed sign colours rows from the next rebind on.
        if (SharedPrefs.getPreferences(context).contains("sign")){
            horoscopeId = SharedPrefs.getInt("sign", context);
        }

        if(SharedPrefs.getPreferences(context).contains("personalize")){

            // Matches by name, not by number, so a chosen entry counts even if it is a different
            // object from the catalog entry.
            for(int i=0; i<myHoroscopes.size(); i++){

                if(myHoroscopes.get(i).getName().equals(horoscope.getName())){
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setBackgroundResource(Methods.setCheckBoxColor(holder.checkBox, horoscopeId));
                }
            }
        }

        // The listener captures this holder and position, which is why drags rebind the moved
        // range and recycling clears it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (holder.checkBox.isChecked()){

                    // While "isItUpdated" is 0, only the dialog is shown and nothing is written to
                    // myHoroscopes or preferences. The row is rebound, so the box shows the saved
                    // state again.
                    if(SharedPrefs.getInt("isItUpdated", context) == 0){
                        Methods.showDialogPersonalize(context);
                        Logger.e(HoroscopeFragment.personalization);
                        // Rebinding runs the reset above, so the box returns to the saved state
                        // instead of keeping the tap.
                        notifyItemChanged(position);

                    }else {
                        holder.checkBox.setBackgroundResource(Methods.setCheckBoxColor(holder.checkBox, horoscopeId));
                        myHoroscopes.add(horoscopes.get(position));
                        String idString = String.valueOf(horoscopes.get(position).getNum());
                        // Appends the separator from R.string.semicolon and then the number. For
                        // example, with a separator of ";", "1;5" becomes "1;5;7" when category 7
                        // is checked, and an empty string becomes ";7".
                        HoroscopeFragment.personalization = HoroscopeFragment.personalization.concat(context.getString(R.string.semicolon)).concat(idString);
                        Logger.e(HoroscopeFragment.personalization);
                        SharedPrefs.putString("personalize", HoroscopeFragment.personalization, context);
                        holder.checkBox.setEnabled(b);
                    }
                }else {

                    if(SharedPrefs.getInt("isItUpdated", context) == 0){
                        Methods.showDialogPersonalize(context);
                        Logger.e(HoroscopeFragment.personalization);
                        notifyItemChanged(position);

                    }else {
                        holder.checkBox.setBackgroundResource(R.drawable.checkbox_default);

                        // Removal uses the list's equals lookup, whereas binding matched by name.
                        myHoroscopes.remove(horoscopes.get(position));
                        String idString = String.valueOf(horoscopes.get(position).getNum());
                        // Takes out that one entry wherever it stands, leaving numbers that share
                        // its digits.
                        List<String> ids = new ArrayList<>(Arrays.asList(HoroscopeFragment.personalization.split(context.getString(R.string.semicolon))));
                        // Only the first equal entry goes. With ";" as separator, "1;11;3" minus
                        // "1" gives ["11","3"], joined as "11;3", and ";7" minus "7" leaves [""],
                        // joined as "".
                        ids.remove(idString);
                        HoroscopeFragment.personalization = TextUtils.join(context.getString(R.string.semicolon), ids);
                        Logger.e(HoroscopeFragment.personalization);

                        SharedPrefs.putString("personalize", HoroscopeFragment.personalization, context);
                        holder.checkBox.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onViewRecycled(PersonalizeViewHolder holder) {
        super.onViewRecycled(holder);
        // The bind resets the box with setChecked before it attaches a new listener. Clearing the
        // listener here keeps the old row's listener from firing during that reset.
        holder.checkBox.setOnCheckedChangeListener(null);
    }

    @Override
    public int getItemCount() {
        // Always the catalog size, so every category has a row whatever is chosen.
        return horoscopes.size();
    }

    /**
     * Replaces the chosen list's contents in place, so the caller's list changes too. Then it
     * rebinds all rows to show the new selection.
     */
    public void update(ArrayList<Horoscope> list) {
        myHoroscopes.clear();
        myHoroscopes.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the catalog entry at the current position, which reflects any drag reordering.
     */
    public Object getItem(int position){
        return horoscopes.get(position);
    }

    class PersonalizeViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        CheckBox checkBox;
        RelativeLayout relativeLayout;

        PersonalizeViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title_personalize);
            checkBox = (CheckBox) itemView.findViewById(R.id.choose_checkBox);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.single_row_personalize);
        }
    }

    /**
     * Attach the returned callback through an ItemTouchHelper to enable drag reordering.
     */
    public ItemTouchHelper.Callback getCallback(){

        return new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
              // Allows dragging in all four directions and sets no swipe flags.
              return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.START | ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                final int from = viewHolder.getAdapterPosition();
                final int to = target.getAdapterPosition();

                if ((from < horoscopes.size()) && (to < horoscopes.size())) {

                    // Adjacent swaps shift the items in between by one. Moving from 1 to 4 swaps
                    // (1,2), (2,3) and (3,4), so the item ends at 4 and items 2 to 4 move up to 1
                    // to 3.
                    if (from<to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(horoscopes, i, i + 1);
                        }
                    }else
                        for (int i = from; i > to; i--) {
                            Collections.swap(horoscopes, i, i-1);
                        }

                    notifyItemMoved(from, to);
                    // Rebinds every row from one end to the other so their tags and position-bound
                    // listeners match the new order.
                    notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1);

                    new AsyncTask<Void, Void, Void>(){

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }
                    }.execute();
                }
                // Returns true even when the guard skipped the move.
                return true;
            }

            // The flags give no swipe direction, so there is nothing to handle here.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
    }
}
