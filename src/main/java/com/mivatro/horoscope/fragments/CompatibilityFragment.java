/*
 * Shows how two signs match, as either love or friend compatibility, with both signs' images and a
 * text verdict. newInstance packs the sign names, image bytes and type into the arguments.
 * onCreateView binds the views and may add an ad; onActivityCreated then decodes the images and
 * either redraws a result restored from saved state or requests one from MainActivity's API
 * service. A successful reply is stored in Cache under a key built from the arguments and shown
 * through setData, while a failed request reads that same key back and shows the cached copy or a
 * no-connection notice. The horoscope field carries the current result across recreation.
 */
package com.mivatro.horoscope.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivatro.horoscope.Cache;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.db.listener.DBResultListener;
import com.mivatro.horoscope.models.Horoscope;
import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompatibilityFragment extends Fragment {

    private TextView matcherContent;
    private ImageView firstImage, secondImage;
    private TextView textviewMatch;
    private String firstSign, secondSign;
    /**
     * Result currently on screen; it stays null until a reply, a cached copy or a restored copy
     * arrives, and onSaveInstanceState stores it as is.
     */
    private Horoscope horoscope;
    private ProgressBar progressBar;

    /**
     * Both image arrays must be non-null because getBitmap reads their length; type selects the
     * request, and only "love" and "friend" lead to one.
     */
    public static CompatibilityFragment newInstance(String firstTitle, String secondTitle, byte[] firstImageBytes, byte[] secondImageBytes, String type) {
        CompatibilityFragment compatibilityFragment = new CompatibilityFragment();
        Bundle args = new Bundle();
        args.putString("firstSign", firstTitle);
        args.putString("secondSign", secondTitle);
        args.putByteArray("firstImage", firstImageBytes);
        args.putByteArray("secondImage", secondImageBytes);
        args.putString("type", type);
        compatibilityFragment.setArguments(args);

        return compatibilityFragment;
    }

    public CompatibilityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These reads rely on onCreateView having run first, which the fragment lifecycle
        // guarantees before onActivityCreated, so the image views already exist.
        firstSign = getArguments().getString("firstSign");
        secondSign = getArguments().getString("secondSign");
        firstImage.setImageBitmap(getBitmap("firstImage"));
        secondImage.setImageBitmap(getBitmap("secondImage"));
        String type = getArguments().getString("type");

        // Only setData hides the spinner again, so any path that never reaches setData leaves it
        // visible.
        progressBar.setVisibility(View.VISIBLE);

        // A saved result is drawn directly without a request; when the saved value is null, the
        // else branch fetches again.
        if (savedInstanceState != null && savedInstanceState.getSerializable(getString(R.string.responseCompatibility)) != null) {
            horoscope = (Horoscope) savedInstanceState.getSerializable(getString(R.string.responseCompatibility));

            if (type.equals("love")) {
                setData(horoscope, getString(R.string.love_match), getString(R.string.love_compatibility));
            }
            if (type.equals("friend")) {
                setData(horoscope, getString(R.string.friend_match), getString(R.string.friend_compatibility));
            }

        } else {
            if (type.equals("love")) {
                fetchFromApiLove(getString(R.string.love_match), getString(R.string.love_compatibility));
            }
            if (type.equals("friend")) {
                fetchFromApiFriend(getString(R.string.friend_match), getString(R.string.friend_compatibility));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compatibility, container, false);

        matcherContent = (TextView) view.findViewById(R.id.matcherContent);
        firstImage = (ImageView) view.findViewById(R.id.firstImage);
        secondImage = (ImageView) view.findViewById(R.id.secondImage);
        textviewMatch = (TextView) view.findViewById(R.id.textviewMatch);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Both literals are equal, so only the isItUpdatedChinese flag decides here: when it reads
        // 0, an ad view from Methods.setAd is added to the ad container.
        if ("chineseHoroscope".equals("chineseHoroscope")) {
            if (SharedPrefs.getInt("isItUpdatedChinese", getActivity()) == 0) {
                LinearLayout adView = (LinearLayout) view.findViewById(R.id.adView_compatibility);
                adView.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));
            }
        } else {
            if (SharedPrefs.getInt("isItUpdated", getActivity()) == 0) {
                LinearLayout adView = (LinearLayout) view.findViewById(R.id.adView_compatibility);
                adView.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));
            }
        }
        return view;
    }

    /**
     * Decodes the image bytes stored under name; BitmapFactory returns null when the bytes are not
     * a decodable image, which leaves the ImageView empty.
     */
    private Bitmap getBitmap(String name) {
        byte[] byteArray = getArguments().getByteArray(name);
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Builds the cache key by joining first sign, second sign and type, so Aries, Leo and love
     * give AriesLeolove; if any argument is missing the key is empty. The success and failure
     * paths both call it, so they share one key.
     */
    private String keyCache() {
        String firstSign = getArguments().getString("firstSign");
        String secondSign = getArguments().getString("secondSign");
        String type = getArguments().getString("type");

        String key;
        if (firstSign != null && secondSign != null && type != null) {
            key = firstSign.concat(secondSign).concat(type);
        } else {
            key = "";
        }
        return key;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the result even when it is null; the check in onActivityCreated treats a null
        // entry as nothing saved.
        outState.putSerializable(getString(R.string.responseCompatibility), horoscope);

        super.onSaveInstanceState(outState);
    }

    /**
     * Shared end point of every load path: sets the action bar title, hides the spinner, writes
     * the match label and renders the horoscope text through Methods.fromHtml, so the horoscope
     * must be non-null here.
     */
    private void setData(Horoscope horoscope, String title, String typeMatch) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        progressBar.setVisibility(View.GONE);
        textviewMatch.setText(typeMatch);
        matcherContent.setText(Methods.fromHtml(horoscope.getText()));
    }

    private void fetchFromApiLove(@NonNull final String title, @NonNull final String type) {
        // Love compatibility request for the two signs; title and type are final so the callbacks
        // can pass them to setData later.
        Call<Horoscope> horoscopeCall = ((MainActivity) getActivity()).getApiService().getLoveMatch(firstSign, secondSign);

        horoscopeCall.enqueue(new Callback<Horoscope>() {
            @Override
            public void onResponse(@NonNull Call<Horoscope> call, @NonNull Response<Horoscope> response) {
                // The reply can come after the fragment has left its activity.
                if (getActivity() == null) return;
                // Only a successful reply is cached and shown; an error status does nothing
                // further.
                if (response.isSuccessful()) {
                    horoscope = response.body();
                    Cache cache = new Cache(getActivity());
                    // Saving before display means a later failed request for the same pair and
                    // type can fall back to this copy.
                    cache.save(keyCache(), horoscope);

                    setData(horoscope, title, type);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Horoscope> call, @NonNull Throwable t) {
                // Cache and the notice need a live activity, so a detached fragment ignores the
                // failure.
                if (getActivity() == null) return;
                Cache cache = new Cache(getActivity());
                // Looks up the reply saved under the same key that the success path writes; a null
                // result counts as no cached copy.
                cache.get(keyCache(), new DBResultListener() {
                    @Override
                    public void onDBResult(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            // Gson rebuilds the Horoscope from the stored JSON text, so setData
                            // can treat it like a fresh reply.
                            horoscope = gson.fromJson(jsonObject.toString(), Horoscope.class);

                            setData(horoscope, title, type);
                        } else {
                            Methods.noInternetConnection(getActivity());
                        }
                    }
                });
            }
        });
    }


    /**
     * Same flow as fetchFromApiLove except that it calls getFriendMatch; changes to caching or
     * error handling must be made in both methods.
     */
    private void fetchFromApiFriend(@NonNull final String title, @NonNull final String type) {
        Call<Horoscope> horoscopeCall = ((MainActivity) getActivity()).getApiService().getFriendMatch(firstSign, secondSign);

        horoscopeCall.enqueue(new Callback<Horoscope>() {
            @Override
            public void onResponse(@NonNull Call<Horoscope> call, @NonNull Response<Horoscope> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    horoscope = response.body();
                    Cache cache = new Cache(getActivity());
                    cache.save(keyCache(), horoscope);

                    setData(horoscope, title, type);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Horoscope> call, @NonNull Throwable t) {
                if (getActivity() == null) return;
                Cache cache = new Cache(getActivity());
                cache.get(keyCache(), new DBResultListener() {
                    @Override
                    public void onDBResult(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            horoscope = gson.fromJson(jsonObject.toString(), Horoscope.class);

                            setData(horoscope, title, type);
                        } else {
                            Methods.noInternetConnection(getActivity());
                        }
                    }
                });
            }
        });
    }
}
