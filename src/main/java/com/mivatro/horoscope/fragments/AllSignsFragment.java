/*
 * Shows a grid of zodiac or Chinese signs and opens the matching horoscope screen when one is
 * tapped. The caller passes a "whereFrom" label through newInstance, and onCreateView compares it
 * with four resource strings to pick which sign names and images fill the grid, setting the action
 * bar title for two of them. chooseZodiacSign wires the grid adapter and a click listener that
 * stores the chosen sign in shared preferences and then adds the horoscope fragment. The fragment
 * must be hosted by MainActivity, because two of the branches cast the activity to reach its
 * action bar.
 */
package com.mivatro.horoscope.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mivatro.horoscope.Constants;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.CustomGridAdapter;

/**
 * all signs fragment
 */
public class AllSignsFragment extends Fragment {

    /**
     * Assigned in onCreateView before chooseZodiacSign runs, since that method sets its adapter
     * and click listener.
     */
    private GridView gridView;

    /**
     * The label is stored in the arguments bundle, so it is still there when the system recreates
     * the fragment; onCreateView reads it with getArguments.
     */
    public static AllSignsFragment newInstance(String whereFrom) {
        Bundle args = new Bundle();
        AllSignsFragment allSignsFragment = new AllSignsFragment();
        args.putString("whereFrom", whereFrom);
        allSignsFragment.setArguments(args);
        return allSignsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_signs, container, false);
        gridView = view.findViewById(R.id.gridview);

        // The ad is added only when the stored "isItUpdated" value is 0; any other stored value
        // skips it.
        boolean isItUpdated = (SharedPrefs.getInt("isItUpdated", getActivity()) == 0);
        if (isItUpdated) {
            LinearLayout adContainer = view.findViewById(R.id.adView);
            if (adContainer != null) {
                adContainer.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));
            }
        }

        // If the label matches none of the four strings, the grid is left without an adapter and
        // shows nothing.
        if (getArguments().getString("whereFrom").equals(getString(R.string.chinese_horoscope))) {
            chooseZodiacSign("chineseSign",
                    Constants.CHINESE_SIGNS_IMAGES,
                    Constants.CHINESE_SIGNS,
                    String.valueOf(R.string.horoscope));
        }
        if (getArguments().getString("whereFrom").equals(getString(R.string.horoscope_normal))) {
            chooseZodiacSign("sign",
                    Constants.SIGNS_IMAGES,
                    Constants.SIGNS,
                    String.valueOf(R.string.horoscope));
        }
        // Same data as the chinese_horoscope branch, but the action bar title is also changed,
        // which needs the host to be MainActivity.
        if (getArguments().getString("whereFrom").equals(getString(R.string.choose_chinese))) {
            chooseZodiacSign("chineseSign",
                    Constants.CHINESE_SIGNS_IMAGES,
                    Constants.CHINESE_SIGNS,
                    String.valueOf(R.string.chinese));
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.chinese_signs);
        }
        if (getArguments().getString("whereFrom").equals(getString(R.string.choose_zodiac))) {
            chooseZodiacSign("sign",
                    Constants.SIGNS_IMAGES,
                    Constants.SIGNS,
                    String.valueOf(R.string.horoscope));
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.signs);
        }
        return view;
    }

    private void chooseZodiacSign(final String prefKey, int[] signImages, String[] signNames,
                                  final String title) {
        CustomGridAdapter adapter = new CustomGridAdapter(getActivity(), signNames, signImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so one is added to store a 1-based id: tapping the
                // first cell stores 1 under the given key.
                SharedPrefs.putInt(prefKey, position + 1, getActivity());
                Fragment fragment = null;
                // The key passed in decides the destination, so "chineseSign" leads to
                // ChineseHoroscopeFragment and "sign" leads to HoroscopeFragment.
                if (prefKey.equalsIgnoreCase("chineseSign")) {
                    fragment = ChineseHoroscopeFragment.newInstance();
                } else if (prefKey.equalsIgnoreCase("sign")) {

                    fragment = HoroscopeFragment.newInstance();
                }
                if (fragment != null) {
                    // The fragment is added on top of this one rather than replacing it, and the
                    // back stack entry lets Back return to the grid.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).
                            addToBackStack(String.valueOf(R.string.horoscope)).commit();
                }
            }
        });
    }

}
