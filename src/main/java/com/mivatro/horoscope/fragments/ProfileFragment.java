/*
 * Loads a sign's full or yearly horoscope from MainActivity's API service and shows it in one of
 * two views. onCreateView builds the text view and the yearly list, clears HoroscopeFragment's
 * shared daily flag, and adds an ad only when "isItUpdated" is 0. onActivityCreated runs after
 * onCreateView; it reads the saved sign, shows that sign's image and starts the request. A
 * successful full response goes to the text view as converted HTML, while a yearly one goes to the
 * list adapter after each item's text is converted. When neither the request nor the cache yields
 * data, a no-connection notice is shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatro.horoscope.Cache;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.HoroscopeAdapter;
import com.mivatro.horoscope.db.listener.DBResultListener;
import com.mivatro.horoscope.models.Horoscope;
import com.mivatro.horoscope.models.HoroscopeNormal;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows either the full or the yearly horoscope for the saved sign, chosen by the fromDrawer
 * argument. Each response is cached, the full one by sign id and the yearly one by "yearly_horoscope"
 * and sign id, and the cache is read back when the request fails.
 */
public class ProfileFragment extends Fragment {

    /**
     * Sign id from the "sign" preference; it keeps the default 0 when no sign is saved.
     */
    private int horoscopeId;
    private ImageView imageSign;
    private TextView characteristics_tv;
    private TextView fullHoroscope;
    /**
     * The horoscope most recently received or read from the cache; every callback replaces it.
     */
    private HoroscopeNormal horoscope;
    private RecyclerView yearlyHoroscope;
    private HoroscopeAdapter adapter;

    public ProfileFragment() {
    }

    public static ProfileFragment newInstance(String fromDrawer){
        Bundle args = new Bundle();
        ProfileFragment fragment = new ProfileFragment();
        // The key is the resource id number written as text; onActivityCreated compares the stored
        // value with the full and yearly string resources.
        args.putString(String.valueOf(R.string.fromDrawer),fromDrawer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(SharedPrefs.getPreferences(getActivity()).contains("sign")){
            horoscopeId = SharedPrefs.getInt("sign",getActivity());
        }
        // The drawable is looked up by name, so sign 5 loads "sign5"; getIdentifier returns 0 when
        // no drawable has that name.
        imageSign.setImageResource(getActivity().getResources().getIdentifier("sign" + horoscopeId, "drawable", getActivity().getPackageName()));
        // Only these two string values choose a path. Any other value starts no request and leaves
        // both views as the layout defines them.
        if(getArguments().getString(String.valueOf(R.string.fromDrawer)).equals(getString(R.string.fullHoroscope))){
            yearlyHoroscope.setVisibility(View.GONE);
            fullHoroscope.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).getApiService().getFullHoroscope(horoscopeId).enqueue(new Callback<HoroscopeNormal>() {
                @Override
                public void onResponse(Call<HoroscopeNormal> call, Response<HoroscopeNormal> response) {
                    // A response with an error status neither fills the views nor reads the cache;
                    // only onFailure falls back to the cache.
                    if(response.isSuccessful()) {
                        horoscope = response.body();
                        characteristics_tv.setText(R.string.characteristics);
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.characteristics);
                        }
                        Cache cache = new Cache(getActivity());
                        // The full horoscope is cached under the bare id (for example "5" for sign
                        // 5). Conversion happens only when the text is displayed, so the cached
                        // copy keeps the server's markup.
                        cache.save(String.valueOf(horoscopeId), horoscope);
                        fullHoroscope.setText(Methods.fromHtml(horoscope.getText()));
                    }
                }

                @Override
                public void onFailure(Call<HoroscopeNormal> call, Throwable t) {
                    // A detached fragment has no activity to build the cache or show the notice
                    // with, so nothing is done.
                    if (getActivity() == null) return;
                    Cache cache = new Cache(getActivity());
                    // The result arrives through the listener; a null object means nothing was
                    // saved under this sign's key.
                    cache.get(String.valueOf(horoscopeId), new DBResultListener(){
                        @Override
                        public void onDBResult(JSONObject jsonObject) {
                            if(jsonObject != null) {
                                // Rebuilds the object from the cached JSON with Gson, then
                                // displays it the same way as a fresh response.
                                horoscope = new Gson().fromJson(jsonObject.toString(), HoroscopeNormal.class);
                                ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.characteristics);
                                characteristics_tv.setText(R.string.characteristics);
                                fullHoroscope.setText(Methods.fromHtml(horoscope.getText()));
                            }else {
                                // Reached only when the request failed and the cache held nothing
                                // for this sign.
                                Methods.noInternetConnection(getActivity());
                            }
                        }
                    });


                }
            });
        }
        else if(getArguments().getString(String.valueOf(R.string.fromDrawer)).equals(getString(R.string.yearlyHoroscope))){
            fullHoroscope.setVisibility(View.GONE);
            yearlyHoroscope.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).getApiService().getYearlyHoroscope(horoscopeId).enqueue(new Callback<HoroscopeNormal>() {
                @Override
                public void onResponse(Call<HoroscopeNormal> call, Response<HoroscopeNormal> response) {
                    // The response can arrive after the fragment has left its activity.
                    if (getActivity() == null) return;
                    if(response.isSuccessful()) {
                        horoscope = response.body();
                        // Saved before the item texts are converted in place, so the cache holds the
                        // server's text, which the failure path converts when it reads it back.
                        Cache cache = new Cache(getActivity());
                        cache.save(getString(R.string.yearlyHoroscope) + horoscopeId, horoscope);
                        // Each item's text is replaced in place by its HTML conversion, so the
                        // list adapter receives text ready for display.
                        for (int i = 0; i < horoscope.getHoroscopes().size(); i++) {
                            String modifiedText = Methods.fromHtml(horoscope.getHoroscopes().get(i).getText());
                            horoscope.getHoroscopes().get(i).setText(modifiedText);
                        }
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                        characteristics_tv.setText(R.string.yearly_horoscope);
                        adapter.update(horoscope.getHoroscopes());
                    }
                }

                @Override
                public void onFailure(Call<HoroscopeNormal> call, Throwable t) {
                    if (getActivity() == null) return;
                    Cache cache = new Cache(getActivity());
                    // The yearly key is the yearlyHoroscope string followed by the id, which
                    // matches the key written on success.
                    cache.get(getString(R.string.yearlyHoroscope) + horoscopeId, new DBResultListener(){
                        @Override
                        public void onDBResult(JSONObject jsonObject) {
                            if(jsonObject != null) {
                                horoscope = new Gson().fromJson(jsonObject.toString(), HoroscopeNormal.class);
                                // The cache holds unconverted text, so each item is converted here
                                // just as on success.
                                for (int i = 0; i < horoscope.getHoroscopes().size(); i++) {
                                    String modifiedText = Methods.fromHtml(horoscope.getHoroscopes().get(i).getText());
                                    horoscope.getHoroscopes().get(i).setText(modifiedText);
                                }
                                characteristics_tv.setText(R.string.yearly_horoscope);
                                ((MainActivity) getActivity()).getSupportActionBar().setTitle(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                                adapter.update(horoscope.getHoroscopes());
                            }
                            else {
                                Methods.noInternetConnection(getActivity());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Static flag shared with HoroscopeFragment; it is cleared every time this view is built.
        HoroscopeFragment.isItDaily = false;
        imageSign = (ImageView) view.findViewById(R.id.imageClickedSign);
        fullHoroscope = (TextView) view.findViewById(R.id.full_horoscope);
        characteristics_tv = (TextView) view.findViewById(R.id.characteristics_tv);
        yearlyHoroscope = (RecyclerView) view.findViewById(R.id.yearly_recyclerview);
        adapter = new HoroscopeAdapter(getActivity(), new ArrayList<Horoscope>());
        yearlyHoroscope.setAdapter(adapter);
        // With nested scrolling and focus turned off, the list does not scroll on its own or take
        // focus when the layout is shown.
        yearlyHoroscope.setNestedScrollingEnabled(false);
        yearlyHoroscope.setFocusable(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        yearlyHoroscope.setLayoutManager(linearLayoutManager);

        // The ad container receives an ad view only when the "isItUpdated" preference reads 0.
        if(SharedPrefs.getInt("isItUpdated",getActivity()) == 0) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adView_profile);
            linearLayout.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));
        }
        return view;
    }
}
