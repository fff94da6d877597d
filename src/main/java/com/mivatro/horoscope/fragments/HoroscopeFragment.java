/*
 * Shows one zodiac sign's horoscope: a header with the sign image and three date buttons, above a
 * three-page ViewPager whose pages are ListHoroscopeFragment instances for positions 0, 1 and 2
 * (titled daily, weekly and monthly). onCreateView binds the views and sets up the pager and list.
 * onActivityCreated then reads the stored sign and personalization, restores the saved response or
 * requests today's, and attaches the listeners. A response passes through assignData, which sets
 * the sign image, title, button labels and list. Date buttons go through setDataDaily to the
 * current page's getDaily, while the static isItDaily flag follows the pager position.
 */
package com.mivatro.horoscope.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.HoroscopeAdapter;
import com.mivatro.horoscope.models.Horoscope;
import com.mivatro.horoscope.models.HoroscopeNormal;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HoroscopeFragment extends Fragment
{
    private RecyclerView recyclerView;
    private ImageView signImage;
    private Button prevDay, today, nextDay, personalize;
    /**
     * Passed to Methods.setDatesColor. assignData and setDataDaily set it to true, and
     * onActivityCreated sets it to false after starting the load.
     */
    private boolean clickedDay;
    private HoroscopeAdapter adapter;

    /**
     * assignData appends the name of each item in horoscopesDaily here, in list order.
     */
    private ArrayList<String> horoscopes = new ArrayList<>();
    public List<Horoscope> horoscopesDaily = new ArrayList<>();
    /**
     * Static, so it outlives this instance and is shared by all of them. onSaveInstanceState
     * stores it under the R.string.response key, and onActivityCreated reads it back from there.
     */
    public static HoroscopeNormal horoscope = new HoroscopeNormal();
    /**
     * Sign number from the "sign" preference. It goes into the API request and the button colors,
     * and it picks the drawable, e.g. 5 selects "sign5".
     */
    public int horoscopeId;
    private ProgressBar toolbarProgress;

    private ViewPager pager;
    private LinearLayout datesLayout;
    private RelativeLayout showHideLayout;

    /**
     * True only while page 0 is the page showing. It is set in onCreateView and by both pager
     * callbacks.
     */
    public static boolean isItDaily = false;
    /**
     * Static, so ListHoroscopeFragment.getDaily reads the value loaded here from the "personalize"
     * preference.
     */
    public static String personalization = "";

    public static HoroscopeFragment newInstance()
    {
        return new HoroscopeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Both preferences must be read before fetchFromApi, which sends horoscopeId and
        // personalization. If a key is missing, the field keeps its default (0 or "").
        if(SharedPrefs.getPreferences(getActivity()).contains("sign"))
            horoscopeId = SharedPrefs.getInt("sign", getActivity());

        if(SharedPrefs.getPreferences(getActivity()).contains("personalize"))
            personalization = SharedPrefs.getString("personalize", getActivity());

        // Turned on before the data is shown or requested, so that assignData hides it.
        setIndeterminateProgressVisible(true);

        // On recreation the saved response is shown instead of asking the API again. If the saved
        // value is null, assignData only hides the progress bar.
        if (savedInstanceState != null)
        {
            horoscope = (HoroscopeNormal) savedInstanceState.getSerializable(getString(R.string.response));
            assignData(horoscope);
        }
        else fetchFromApi();

        clickedDay = false;

        Logger.e(Methods.getAndroidId(getActivity()));
        Logger.e(Methods.getLanguage());
        Logger.e(String.valueOf(Methods.getTimeZone()));
        Logger.e(SharedPrefs.getString("bday", getActivity()));
        Logger.e(String.valueOf(SharedPrefs.getInt("chineseSign", getActivity())));

        // Each date button passes itself first, as the selected one, then the other two, then its
        // day offset: -1, 0 or 1, matching the labels set in assignData.
        prevDay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               setDataDaily(prevDay, today, nextDay, -1);
                Methods.sendLogEvent(getActivity(), prevDay, prevDay.getText().toString());
            }
        });

        today.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setDataDaily(today, prevDay, nextDay, 0);
                Methods.sendLogEvent(getActivity(), today, today.getText().toString());
            }
        });

        nextDay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setDataDaily(nextDay, today, prevDay, 1);
                Methods.sendLogEvent(getActivity(), nextDay, nextDay.getText().toString());
            }
        });

        // Replaces the content of R.id.container with the sign list. The transaction is on the
        // back stack, so Back returns to this screen.
        signImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.horoscope_normal)))
                        .addToBackStack(getString(R.string.changeSign))
                        .commit();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // During a drag, position is the leftmost page partly in view. A swipe from page 0
                // toward page 1 therefore keeps reporting 0 until it passes halfway.
                if(position == 1 || position == 2)
                    isItDaily = false;

                if(position == 0)
                    isItDaily = true;
            }

            @Override
            public void onPageSelected(final int position)
            {
                // The date row is visible only on page 0. Page 1 hides it with INVISIBLE, so it
                // keeps its space. Page 2 leaves it as it is, so arriving from page 1 it stays
                // hidden.
                if(position == 0)
                {
                    datesLayout.setVisibility(View.VISIBLE);
                    isItDaily = true;
                    Methods.sendLogEvent(getActivity(), pager, getString(R.string.daily_pressed));
                }

                if(position == 1)
                {
                    datesLayout.setVisibility(View.INVISIBLE);
                    isItDaily = false;
                    Methods.sendLogEvent(getActivity(), pager, getString(R.string.weekly_pressed));
                }

                if(position == 2)
                {
                    isItDaily = false;
                    Methods.sendLogEvent(getActivity(), pager, getString(R.string.monthly_pressed));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            { }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_horoscope, container, false);

        signImage = (ImageView) rootView.findViewById(R.id.imageSign);

        prevDay = (Button) rootView.findViewById(R.id.prevDay);
        today = (Button) rootView.findViewById(R.id.today);
        nextDay = (Button) rootView.findViewById(R.id.nextDay);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.horoscopeRecyclerView);
        // Starts empty. assignData fills it through update once a response arrives.
        adapter = new HoroscopeAdapter(getActivity(), new ArrayList<Horoscope>());

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        datesLayout = (LinearLayout) rootView.findViewById(R.id.datesLayout);

        // The child fragment manager makes the page fragments belong to this fragment, not to the
        // activity.
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), getActivity());

        pager.setAdapter(pagerAdapter);
        // All three pages stay alive. Each page's request in its onActivityCreated then runs only
        // once, and setDataDaily can reach the existing page fragment.
        pager.setOffscreenPageLimit(3);

        // Looked up in the activity's layout, not in rootView. It may be null, which
        // setIndeterminateProgressVisible allows for.
        toolbarProgress = (ProgressBar) getActivity().findViewById(R.id.toolbar_progress_bar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        pager.setEnabled(false);

        if("chineseHoroscope".equals("chineseHoroscope"))
        {
            if(SharedPrefs.getInt("isItUpdatedChinese", getActivity()) == 0)
                showAd(rootView);
        }
        else if(SharedPrefs.getInt("isItUpdated",getActivity()) == 0) showAd(rootView);

        // Sets the flag from the starting page, since the pager callbacks fire only on later
        // scrolls or selections.
        if(pager.getCurrentItem() == 0)
            isItDaily = true;

        else if(pager.getCurrentItem() == 1 || pager.getCurrentItem() == 2)
            isItDaily = false;

        recyclerView.setAdapter(adapter);
        Logger.d("onCreateView");

        return rootView;
    }

    /**
     * Adds the view from Methods.setAd to adView_horoscope and pads the bottom of the pager and
     * list by that container's height, so content can scroll clear of the ad.
     */
    private void showAd(View view)
    {
        LinearLayout adView = (LinearLayout) view.findViewById(R.id.adView_horoscope);

        pager.setPadding(0, 0, 0, adView.getHeight());
        recyclerView.setPadding(0, 0, 0, adView.getHeight());

        adView.addView(Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID)));

        pager.setPadding(0, 0, 0, adView.getHeight());
    }

    public void setIndeterminateProgressVisible(boolean value)
    {
        if (toolbarProgress != null)
            toolbarProgress.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The value may be null if the last response had no body. Restoring then passes null to
        // assignData.
        outState.putSerializable(getString(R.string.response), horoscope);
        super.onSaveInstanceState(outState);
    }

    /**
     * Not a Fragment callback, so it runs only when other code calls it. It moves the drawer
     * selection to position 1.
     */
    public void onBackPressed()
    {
        ((MainActivity) getActivity()).getDrawer().setSelectionAtPosition(1, false);
    }

    /**
     * Loads today's horoscope, using offset 0, for horoscopeId and personalization.
     */
    private void fetchFromApi()
    {
        ((MainActivity) getActivity()).getApiService().getHoroscope(horoscopeId, Methods.getDate(0), personalization).enqueue(new Callback<HoroscopeNormal>()
        {
            @Override
            public void onResponse(@NonNull Call<HoroscopeNormal> call, @NonNull Response<HoroscopeNormal> response)
            {
                // An unsuccessful HTTP status only hides the progress bar, so the screen keeps its
                // current content.
                if(response.isSuccessful())
                {
                    // A successful response can still have a null body. assignData checks for
                    // that, and the log line checks again.
                    horoscope = response.body();
                    assignData(horoscope);
                    if(horoscope != null) Logger.e(horoscope.getSignName());
                }
                else setIndeterminateProgressVisible(false);
            }

            @Override
            public void onFailure(@NonNull Call<HoroscopeNormal> call, @NonNull Throwable t)
            {
                setIndeterminateProgressVisible(false);
                // The callback can arrive after the fragment has been detached, when getActivity
                // returns null and no alert can be shown.
                if(getActivity() != null)
                    Methods.setAlert(getActivity());
            }
        });
    }

    private void assignData(HoroscopeNormal response)
    {
        // Runs before the null check, so the progress bar goes away even when there is nothing to
        // show.
        setIndeterminateProgressVisible(false);

        if(response != null)
        {
            horoscopesDaily = response.getHoroscopes();

            if (getActivity() != null)
            {
                // getIdentifier returns 0 when no drawable has that name. For horoscopeId 3 it
                // looks up "sign3" in this package.
                int id = getActivity().getResources().getIdentifier("sign" + horoscopeId, "drawable", getActivity().getPackageName());
                signImage.setImageResource(id);
            }

            if(getActivity() == null) return;

            if (((MainActivity) getActivity()).getSupportActionBar() != null)
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(response.getSignName());

            clickedDay = true;
            Methods.setDatesColor(getActivity(), horoscopeId, clickedDay, today, prevDay, nextDay);
            // The labels use the same offsets -1, 0 and 1 that the button listeners send to
            // setDataDaily.
            prevDay.setText(Methods.getDateString(-1));
            today.setText(Methods.getDateString(0));
            nextDay.setText(Methods.getDateString(1));

            adapter.update(horoscopesDaily);

            for(int i = 0; i < horoscopesDaily.size(); i++) horoscopes.add(horoscopesDaily.get(i).getName());
        }
    }

    /**
     * Reloads the current pager page for dayOffset and recolors the buttons, with selectedButton as
     * the selected one.
     */
    private void setDataDaily(Button selectedButton, Button otherButton1, Button otherButton2, int dayOffset)
    {
        int position = pager.getCurrentItem();
        // With the pages kept alive, instantiateItem returns the fragment already attached for
        // this position instead of creating one. The cast holds because getItem only creates
        // ListHoroscopeFragment. getDaily is sent to whichever page is current, including the
        // weekly or monthly page.
        ListHoroscopeFragment fragment = (ListHoroscopeFragment) pager.getAdapter().instantiateItem(pager, position);
        fragment.getDaily(dayOffset);

        clickedDay = true;
        Methods.setDatesColor(getActivity(), horoscopeId, clickedDay, selectedButton, otherButton1, otherButton2);
    }

    /**
     * Supplies the three pager pages and their tab titles.
     */
    private class PagerAdapter extends FragmentPagerAdapter
    {
        Context mContext;

        PagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position)
        {
            // The position stored in the new page's arguments decides which request that page
            // makes.
            return ListHoroscopeFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Any position other than 0 or 1 gets the monthly title.
            if(position == 0)
                return getString(R.string.daily);

            if(position == 1)
                return getString(R.string.weekly);


            return getString(R.string.monthly);
        }

        @Override
        public int getCount()
        {
            return 3;
        }
    }
}
