/*
 * Asks the user for a birth date and saves the derived zodiac and Chinese sign ids in shared
 * preferences. onCreateView first loads any ids already stored, then opens a date picker dialog
 * that starts on today's date. When a date is chosen, Methods converts it to both sign ids and a
 * birthday text, the results are written to preferences, and the fragment pops itself off the back
 * stack. The negative button pops the back stack as well, so either way the user returns to the
 * previous screen.
 */
package com.mivatro.horoscope.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * birthday fragment
 */
public class BirthdayFragment extends Fragment {

    /**
     * Stays 0 when no "sign" preference has been saved yet; the same holds for chineseId and
     * "chineseSign".
     */
    private int horoscopeId = 0;
    private int chineseId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_birthday, container, false);
        SharedPreferences sharedpreferences = SharedPrefs.getPreferences(getActivity());
        if (sharedpreferences.contains("sign")) {
            horoscopeId = SharedPrefs.getInt("sign", getActivity());
        }
        if (sharedpreferences.contains("chineseSign")) {
            chineseId = SharedPrefs.getInt("chineseSign", getActivity());
        }
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.birthday);

        // The picker opens on today's year, month and day, taken from the Calendar above.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity() ,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The first call tags the picker view, so if onDateSet fires again for the
                        // same view, nothing is saved or popped a second time.
                        if (view.getTag() == null) {
                            view.setTag("TAGGED");
                            // This Date constructor counts years from 1900 and takes a zero-based
                            // month, so 15 March 1990 arrives as (90, 2, 15).
                            Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                            horoscopeId = Methods.getHoroscopeSignIdByDate(date);
                            chineseId = Methods.getChineseHoroscopeSign(date);
                            // The birthday text is stored only when the day is nonzero (month
                            // is zero-based, so 0 is January). Both sign ids are stored either way.
                            if (dayOfMonth != 0) {
                                String message = Methods.getStringFromInt(getActivity(), monthOfYear, dayOfMonth);
                                Logger.d(message);
                                SharedPrefs.putString("bday", message, getActivity());
                            }
                            SharedPrefs.putInt("sign", horoscopeId, getActivity());
                            SharedPrefs.putInt("chineseSign", chineseId, getActivity());

                            // Removes this fragment right away, once both ids are saved, so the
                            // caller's screen is shown again.
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                }, year, month, day);
        // Clears the dialog window's background before the dialog is shown.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
        // The listener only acts on BUTTON_NEGATIVE, and it checks for a null activity and
        // fragment manager before it pops the back stack.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {

                    case DialogInterface.BUTTON_NEGATIVE:
                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        break;
                }
            }
        });
        return rootView;
    }
}
