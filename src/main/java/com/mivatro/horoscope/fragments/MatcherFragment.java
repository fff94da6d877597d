/*
 * Lets the user pick two zodiac signs, one per image slot, from a grid and opens a compatibility
 * screen for the pair. onCreateView fills the first slot from the saved "sign" preference and
 * wires up both slots. Tapping a slot highlights it and points the grid's item listener at that
 * slot, so each later grid tap writes the image, sign name and PNG bytes of whichever slot was
 * tapped last. The compatibility button uses the selected tab (love on tab 0, friendship on tab 1)
 * and passes all four values to CompatibilityFragment through replaceFragment, or shows a warning
 * while the second slot is empty. onActivityCreated depends on onCreateView having already found
 * the tab layout and the button.
 */
package com.mivatro.horoscope.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivatro.horoscope.Constants;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.CustomGridAdapter;

import java.io.ByteArrayOutputStream;

public class MatcherFragment extends Fragment {
    private ImageView first,second;
    private GridView gridView;
    private Button compatibility;
    /**
     * Sign names and encoded images for the two slots; replaceFragment passes these fields as they
     * stand at the moment the button is tapped.
     */
    private String firstSign,secondSign;
    private byte [] firstImageBytes,secondImageBytes;
    private TabLayout tabLayout;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Each tab selection installs a new button listener, replacing the one set in
        // onCreateView. Until a tab change happens, that first listener applies, and it uses the
        // love type like tab 0. Reselecting or unselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    compatibility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty second slot means no partner sign has been chosen yet, so
                            // the warning dialog is shown instead of the compatibility screen.
                            if(second.getDrawable() != null){
                                replaceFragment(getString(R.string.love));
                                Methods.sendLogEvent(getActivity(), compatibility, getString(R.string.love_compat));
                            }
                            else {
                                warningDialog();
                            }
                        }
                    });

                }
                else if (tab.getPosition() == 1){
                    // Tab 1 installs the same empty-slot check, but opens the friendship type and
                    // logs the friendship event.
                    compatibility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(second.getDrawable() != null) {
                                replaceFragment(getString(R.string.friend));
                                Methods.sendLogEvent(getActivity(), compatibility, getString(R.string.friend_compat));
                            }
                            else {
                                warningDialog();
                            }
                        }
                    });
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matcher, container, false);
        gridView = (GridView) view.findViewById(R.id.gridviewMatcher);
        first = (ImageView) view.findViewById(R.id.firstSign);
        second = (ImageView) view.findViewById(R.id.secondSign);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Default tab icons; the white-theme branch below overwrites them with black variants, so
        // these calls must come first.
        tabLayout.getTabAt(0).setIcon(R.drawable.lovematcher);
        tabLayout.getTabAt(1).setIcon(R.drawable.friendmatcher);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        compatibility = (Button) view.findViewById(R.id.compatibility);
        gridView.setDrawSelectorOnTop(true);
        gridView.setColumnWidth(30);
        Methods.setButtonColor(getActivity(), compatibility.getBackground(), SharedPrefs.getInt("sign", getActivity()));
        final CustomGridAdapter adapter = new CustomGridAdapter(getActivity(), Constants.SIGNS, Constants.SIGNS_IMAGES);
        gridView.setAdapter(adapter);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.matchers);
        if (SharedPrefs.getString("theme", getActivity()).equals("whiteTheme")) {
            tabLayout.getTabAt(0).setIcon(R.drawable.love_matcher_black);
            tabLayout.getTabAt(1).setIcon(R.drawable.friend_matcher_black);
        }

        // The saved sign is one-based: sign 3 maps to index 2 of both SIGNS and SIGNS_IMAGES. The
        // first slot starts filled, so only the second has to be chosen.
        int signId = SharedPrefs.getInt("sign", getActivity());

        first.setImageResource(Constants.SIGNS_IMAGES[signId - 1]);
        firstSign = Constants.SIGNS[signId-1];
        firstImageBytes = getBytesArray(Constants.SIGNS_IMAGES[signId - 1]);

        // Initial button listener, which behaves like tab 0 (love compatibility) until the user
        // selects a tab.
        compatibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(second.getDrawable() != null) {
                    replaceFragment(getString(R.string.love));
                    Methods.sendLogEvent(getActivity(), compatibility, getString(R.string.love_compat));
                }
                else {
                    warningDialog();
                }

            }
        });

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gives the tapped slot the bold shape and resets the other slot to the rounded
                // shape, marking which slot the grid will fill.
                if(view.equals(first)) {
                    first.setBackground(getActivity().getDrawable(R.drawable.bold_match_shape));
                    second.setBackground(getActivity().getDrawable(R.drawable.rounded_shape));
                }

                // Replaces any earlier grid listener, so grid taps go to this slot until the other
                // slot is tapped. The adapter item at a position is the drawable resource id, and
                // getText gives the sign name at the same position.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        first.setImageResource((int) adapter.getItem(i));
                        firstSign = adapter.getText(i);
                        firstImageBytes = getBytesArray((int) adapter.getItem(i));
                    }
                });
            }
        });

        // Mirrors the first slot's handler: after this tap, grid taps set the second slot's image,
        // which the button's empty-slot check looks for, and fill the values replaceFragment
        // sends.
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(view.equals(second)) {
                    second.setBackground(getActivity().getDrawable(R.drawable.bold_match_shape));
                    first.setBackground(getActivity().getDrawable(R.drawable.rounded_shape));
                }

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        second.setImageResource((int) adapter.getItem(i));
                        secondSign = adapter.getText(i);
                        secondImageBytes = getBytesArray((int) adapter.getItem(i));
                    }
                });

            }
        });
        return view;
    }

    /**
     * Opens CompatibilityFragment in the activity's container with the current names, image bytes
     * and type string, and adds it to the back stack so the back button returns to this screen.
     */
    private void replaceFragment(String type){
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CompatibilityFragment.newInstance(firstSign,secondSign,firstImageBytes,secondImageBytes,type))
                .addToBackStack(getString(R.string.compatibility))
                .commit();
    }

    /**
     * Decodes the drawable resource into a bitmap and re-encodes it as PNG, so the image can be
     * handed to the next fragment as bytes. PNG is lossless, so the quality value 100 has no
     * effect.
     */
    private byte[] getBytesArray(int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Shows the matcher alert as the title, with an empty body and a single Ok button that only
     * closes the dialog.
     */
    private void warningDialog(){
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.matcher_alert))
                .content("")
                .positiveText("Ok")
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On a configuration change, the column width (set to 30 in onCreateView) and the vertical
        // spacing are both set to 0 before the framework handles the change.
        gridView.setVerticalSpacing(0);
        gridView.setColumnWidth(0);
        super.onConfigurationChanged(newConfig);
    }
}
