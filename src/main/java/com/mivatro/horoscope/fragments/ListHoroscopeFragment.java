/*
 * Fills one ViewPager page inside HoroscopeFragment with a list of horoscope entries. newInstance
 * stores the page position in the arguments. onActivityCreated reads the "sign" preference and, by
 * position, requests the daily entries through getDaily, the weekly ones, or the monthly ones.
 * Each response replaces the adapter's contents, and a transport failure shows an alert when an
 * activity is still attached.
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

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.HoroscopeAdapter;
import com.mivatro.horoscope.models.Horoscope;
import com.mivatro.horoscope.models.HoroscopeNormal;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListHoroscopeFragment extends Fragment
{
    private HoroscopeAdapter adapter;
    private HoroscopeNormal horoscope;
    /**
     * Read from the "sign" preference in onActivityCreated, and stays 0 when the preference is
     * missing.
     */
    private int horoscopeId;

    public static ListHoroscopeFragment newInstance(int position)
    {
        ListHoroscopeFragment fragment = new ListHoroscopeFragment();

        Bundle args = new Bundle();
        // The key is the resource id number as a string, read back with the same expression in
        // onActivityCreated.
        args.putInt(String.valueOf(R.string.position), position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.recyclerview_horoscope, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.horoscopeRecyclerView);

        // Starts empty. Each response replaces its whole contents through update.
        adapter = new HoroscopeAdapter(getActivity(), new ArrayList<Horoscope>());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(SharedPrefs.getPreferences(getActivity()).contains("sign"))
            horoscopeId = SharedPrefs.getInt("sign", getActivity());

        int position = getArguments().getInt(String.valueOf(R.string.position));

        if (position == 0) getDaily(0); // Daily page starts with today's horoscope

        else if (position == 1) {// Weekly
            ((MainActivity) getActivity()).getApiService().getWeeklyHoroscope(horoscopeId).enqueue(new Callback<HoroscopeNormal>() {
                @Override
                public void onResponse(Call<HoroscopeNormal> call, Response<HoroscopeNormal> response) {
                    // No isSuccessful check. An error status yields a null body and leaves the
                    // list as it was.
                    horoscope = response.body();

                    if (horoscope != null) adapter.update(horoscope.getHoroscopes());
                }

                @Override
                public void onFailure(Call<HoroscopeNormal> call, Throwable t) {
                    if (getActivity() != null)
                        Methods.setAlert(getActivity());
                }
            });
        }

        else
        {
            ((MainActivity) getActivity()).getApiService().getMonthlyHoroscope(horoscopeId).enqueue(new Callback<HoroscopeNormal>() {
                @Override
                public void onResponse(Call<HoroscopeNormal> call, Response<HoroscopeNormal> response) {
                    // A null body, such as from an error status, keeps the previous entries.
                    horoscope = response.body();

                    if (horoscope != null)
                        adapter.update(horoscope.getHoroscopes());
                }

                @Override
                public void onFailure(Call<HoroscopeNormal> call, Throwable t) {
                    if (getActivity() != null)
                        Methods.setAlert(getActivity());
                }
            });
        }
    }

    /**
     * Also called by HoroscopeFragment.setDataDaily with -1, 0 or 1. The parent's static
     * HoroscopeFragment.personalization value is sent along.
     */
    public void getDaily(final int dayIndex)
    {
        ((MainActivity) getActivity()).getApiService().getHoroscope(horoscopeId, Methods.getDate(dayIndex), HoroscopeFragment.personalization).enqueue(new Callback<HoroscopeNormal>()
        {
            @Override
            public void onResponse(Call<HoroscopeNormal> call, Response<HoroscopeNormal> response)
            {
                // Each new response replaces the stored one. A null body leaves the list showing
                // the previous day.
                horoscope = response.body();

                if (horoscope != null)
                {
                    // Set before update so the rows bind with it. Offset 1 gives true, while -1 or
                    // 0 gives false.
                    adapter.setHoroscopeForNextDay(dayIndex == 1);
                    adapter.update(horoscope.getHoroscopes());
                }
            }

            @Override
            public void onFailure(Call<HoroscopeNormal> call, Throwable t)
            {
                if(getActivity() != null)
                    Methods.setAlert(getActivity());
            }
        });
    }
}
