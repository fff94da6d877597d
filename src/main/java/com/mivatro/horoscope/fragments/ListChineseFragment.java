/*
 * Shows one page of a Chinese horoscope as a list. newInstance stores the page position in the
 * arguments, and onCreateView attaches an empty adapter. onActivityCreated reads the "chineseSign"
 * preference and makes one request chosen by position: 0 for daily through getChineseDaily, 1 for
 * yearly, 2 for the full reading. The daily and full responses are wrapped as a single text item,
 * while the yearly response supplies its own list. The last responses are saved in
 * onSaveInstanceState and put back into the fields on recreation.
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
import com.mivatro.horoscope.models.HoroscopeChinese;
import com.mivatro.horoscope.models.HoroscopeNormal;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListChineseFragment extends Fragment
{
    private HoroscopeAdapter adapter;
    private HoroscopeChinese horoscope;
    private HoroscopeNormal horoscopeNormal;

    private int chineseId;

    public static ListChineseFragment newInstance(int position)
    {
        ListChineseFragment fragment = new ListChineseFragment();

        Bundle args = new Bundle();
        // The key is the resource id number turned into a string, not the resource's text.
        // onActivityCreated reads it with the same expression, so the two match.
        args.putInt(String.valueOf(R.string.chinesePosition), position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.recyclerview_horoscope, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.horoscopeRecyclerView);

        adapter = new HoroscopeAdapter(getActivity(), new ArrayList<Horoscope>());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restored responses go back into the fields only. The list is filled again by the request
        // made below.
        if (savedInstanceState != null)
        {
            horoscope = (HoroscopeChinese) savedInstanceState.getSerializable(getString(R.string.response));
            horoscopeNormal = (HoroscopeNormal) savedInstanceState.getSerializable(getString(R.string.responseYearly));
        }

        // Without the preference, chineseId stays 0 and that value is sent.
        if(SharedPrefs.getPreferences(getActivity()).contains("chineseSign"))
            chineseId = SharedPrefs.getInt("chineseSign", getActivity());

        int position = getArguments().getInt(String.valueOf(R.string.chinesePosition));

        // A position other than 0, 1 or 2 makes no request and leaves the list empty.
        if (position == 0)
        {
            getChineseDaily(0);
        }

        if(position == 1)
        {
            ((MainActivity) getActivity()).getApiService().getChineseYearlyHoroscope(chineseId).enqueue(new Callback<HoroscopeNormal>()
            {
                @Override
                public void onResponse(Call<HoroscopeNormal> call, Response<HoroscopeNormal> response)
                {
                    // The body is used without an isSuccessful check. An error status gives a null
                    // body, which leaves the list unchanged and shows no alert.
                    horoscopeNormal = response.body();

                    if (horoscopeNormal != null)
                        adapter.update(horoscopeNormal.getHoroscopes());
                }

                @Override
                public void onFailure(Call<HoroscopeNormal> call, Throwable t)
                {
                    if(getActivity() != null)
                        Methods.setAlert(getActivity());
                }
            });
        }
        else if (position == 2)
        {
            ((MainActivity) getActivity()).getApiService().getChineseFullHoroscope(chineseId).enqueue(new Callback<HoroscopeChinese>()
            {
                @Override
                public void onResponse(Call<HoroscopeChinese> call, Response<HoroscopeChinese> response)
                {
                    horoscope = response.body();

                    if (horoscope == null) return;

                    // The full reading is wrapped as one Horoscope that holds only text, so the
                    // adapter shows a single entry.
                    Horoscope data = new Horoscope();
                    data.setText(horoscope.getText());
                    List<Horoscope> horoscopeList = new ArrayList<>();
                    horoscopeList.add(data);
                    adapter.update(horoscopeList);
                }

                @Override
                public void onFailure(Call<HoroscopeChinese> call, Throwable t)
                {
                    if(getActivity() != null)
                        Methods.setAlert(getActivity());
                }
            });
        }
    }

    /**
     * dayIndex is the day offset passed to Methods.getDate. It also marks the result as next-day
     * when it equals 1.
     */
    public void getChineseDaily(final int dayIndex)
    {
        ((MainActivity) getActivity()).getApiService().getChineseHoroscope(chineseId, Methods.getDate(dayIndex)).enqueue(new Callback<HoroscopeChinese>()
        {
            @Override
            public void onResponse(Call<HoroscopeChinese> call, Response<HoroscopeChinese> response)
            {
                // Unsuccessful or empty responses leave the list unchanged without an alert. Only
                // transport failures reach onFailure.
                if(response.isSuccessful() && response.body() != null)
                {
                    horoscope = response.body();
                    Horoscope data = new Horoscope();
                    // The daily response's getHoroscopes value becomes the text of the single
                    // entry.
                    data.setText(horoscope.getHoroscopes());
                    List<Horoscope> horoscopeList = new ArrayList<>();
                    horoscopeList.add(data);
                    // The flag is set before update, so the rebinding it triggers sees the new
                    // value. 1 gives true, while 0 or -1 gives false.
                    adapter.setHoroscopeForNextDay(dayIndex == 1);
                    adapter.update(horoscopeList);
                }
            }

            @Override
            public void onFailure(Call<HoroscopeChinese> call, Throwable t)
            {
                if(getActivity() != null)
                    Methods.setAlert(getActivity());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Either value may be null when this page never requested it, for example the yearly field
        // on pages 0 and 2.
        outState.putSerializable(getString(R.string.response), horoscope);
        outState.putSerializable(getString(R.string.responseYearly), horoscopeNormal);
        super.onSaveInstanceState(outState);
    }
}
