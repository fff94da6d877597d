package com.mivatro.horoscope.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;

/**
 * Chooses the dark or the white theme. A new choice is stored under "theme" and MainActivity is
 * restarted with "theme" 1, so it comes back on this screen in the new theme.
 */
public class ThemeFragment extends Fragment {

    private static final String DARK_THEME = "darkTheme";
    private static final String WHITE_THEME = "whiteTheme";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.themes_name);

        // Anything but the white theme shows as dark, as the first run stores the dark theme.
        final String current = WHITE_THEME.equals(SharedPrefs.getString("theme", getActivity())) ? WHITE_THEME : DARK_THEME;
        RadioGroup themes = (RadioGroup) rootView.findViewById(R.id.theme_radio_group);
        themes.check(WHITE_THEME.equals(current) ? R.id.white_theme_rb : R.id.dark_theme_rb);

        // Set after the current theme is checked, so only the user's choice reaches it.
        themes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String theme = checkedId == R.id.white_theme_rb ? WHITE_THEME : DARK_THEME;
                if (!theme.equals(current) && getActivity() != null) {
                    SharedPrefs.putString("theme", theme, getActivity());
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("theme", 1);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        return rootView;
    }
}
