/*
 * Presents a menu of celebrity filters, such as born today, this week or this month, men, women
 * and on the user's birthday, together with a list of signs. onCreateView inflates the layout,
 * binds the six filter buttons to fields and sets up the RecyclerView with CelebsSignsAdapter,
 * divider lines and a vertical linear layout. onActivityCreated, which runs after onCreateView,
 * sets the action bar title and attaches a click listener to each button. Each listener replaces
 * the main container with a CelebritiesListFragment built from a label string and puts the
 * transaction on the back stack. The button fields are null until onCreateView has run, so the
 * listener setup depends on that order.
 */
package com.mivatro.horoscope.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.adapters.CelebsSignsAdapter;
import com.mivatro.horoscope.views.SimpleDividerItemDecoration;

/**
 * celebrities fragment
 */
public class CelebritiesFragment extends Fragment {

    /**
     * These six buttons are assigned in onCreateView and given their listeners in
     * onActivityCreated.
     */
    private Button bornToday;
    private Button bornThisWeek;
    private Button bornThisMonth;
    private Button men;
    private Button women;
    private Button onMyBirthday;

    /**
     * The host activity is cast to MainActivity to set the title, so hosting this fragment in any
     * other activity would throw ClassCastException.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.stars);

        // Uses replace, not add, so this menu is taken out of the container. The null back stack
        // name still lets Back bring it back.
        bornToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CelebritiesListFragment.newInstance(getString(R.string.today)))
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Each button differs only in the label it passes, which is the resource string for week,
        // month, men, women or onMyBirthday; CelebritiesListFragment receives that text as its
        // filter.
        bornThisWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CelebritiesListFragment.newInstance(getString(R.string.week)))
                        .addToBackStack(null)
                        .commit();
            }
        });

        bornThisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CelebritiesListFragment.newInstance(getString(R.string.month)))
                        .addToBackStack(null)
                        .commit();
            }
        });

        men.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CelebritiesListFragment.newInstance(getString(R.string.men)))
                        .addToBackStack(null)
                        .commit();
            }
        });
        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CelebritiesListFragment.newInstance(getString(R.string.women)))
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The onMyBirthday label is passed like the others; this fragment reads no stored birthday
        // itself.
        onMyBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CelebritiesListFragment.newInstance(getString(R.string.onMyBirthday)))
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_celebrity, container, false);

        bornToday = view.findViewById(R.id.born_today);
        bornThisWeek = view.findViewById(R.id.born_this_week);
        bornThisMonth = view.findViewById(R.id.born_this_month);
        men = view.findViewById(R.id.men);
        women = view.findViewById(R.id.women);
        onMyBirthday = view.findViewById(R.id.on_my_bday);

        // The sign list is set up here in full and needs nothing from onActivityCreated.
        RecyclerView recyclerView = view.findViewById(R.id.celebsSignsRecyclerView);
        recyclerView.setAdapter(new CelebsSignsAdapter(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        // Without a layout manager the RecyclerView would lay out no rows, so one is set along
        // with the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

}
