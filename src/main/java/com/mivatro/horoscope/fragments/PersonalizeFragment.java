/*
 * Shows the horoscope entries of a HoroscopeNormal in a list whose touch gestures come from the
 * adapter's own callback. newInstance stores the object in the fragment's arguments, and
 * onCreateView builds the list around an empty adapter. onActivityCreated, which the framework
 * calls after onCreateView, reads the object back and loads its entries into that adapter.
 */
package com.mivatro.horoscope.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.adapters.PersonalizeAdapter;
import com.mivatro.horoscope.models.Horoscope;
import com.mivatro.horoscope.models.HoroscopeNormal;
import com.mivatro.horoscope.views.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeFragment extends Fragment {
    private PersonalizeAdapter personalizeAdapter;
    private RecyclerView recyclerView;
    /**
     * Public list of the entries being shown; after onActivityCreated it is the same list object
     * that the passed horoscope returns.
     */
    public List<Horoscope> selectedHoroscopes = new ArrayList<>();

    public PersonalizeFragment(){

    }

    public static PersonalizeFragment newInstance(HoroscopeNormal horoscopeNormal){
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        // The key is the resource id number written as text, not the string resource's text;
        // onActivityCreated reads the argument with the same expression.
        args.putSerializable(String.valueOf(R.string.personalize),horoscopeNormal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.personalize);
        HoroscopeNormal horoscope = (HoroscopeNormal) getArguments().getSerializable(String.valueOf(R.string.personalize));
        // With no object in the arguments, the adapter keeps the empty list it was created with.
        if(horoscope != null) {
            selectedHoroscopes = horoscope.getHoroscopes();
            // The cast succeeds only when getHoroscopes returns an ArrayList at runtime.
            personalizeAdapter.update((ArrayList<Horoscope>) selectedHoroscopes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalize,container,false);
        recyclerView = (RecyclerView) view.findViewById(R.id.personalizeRecyclerView);
        personalizeAdapter = new PersonalizeAdapter(getActivity(),new ArrayList<Horoscope>());
        recyclerView.setAdapter(personalizeAdapter);
        // The adapter supplies the ItemTouchHelper callback, so touch gestures on rows are handled
        // by the adapter's own logic.
        new ItemTouchHelper(personalizeAdapter.getCallback()).attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        return view;
    }
}
