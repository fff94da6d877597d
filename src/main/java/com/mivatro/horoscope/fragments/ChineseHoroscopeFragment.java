/*
 * Shows the daily Chinese horoscope for the sign id stored in preferences. The screen has
 * previous, today and next day buttons and a three-page ViewPager of ListChineseFragment pages.
 * onCreateView finds the views and sets up the RecyclerView and pager. It also adds an ad when the
 * isItUpdatedChinese preference is 0. onActivityCreated then either restores the horoscope saved
 * by onSaveInstanceState or requests it, and wires the listeners. assignData fills the one-item
 * list, the sign image, the title and the date buttons, and turns off the toolbar spinner. Day
 * buttons pass their offset to the current pager page through dailyDataUpdate.
 */
package com.mivatro.horoscope.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.HoroscopeAdapter;
import com.mivatro.horoscope.models.Horoscope;
import com.mivatro.horoscope.models.HoroscopeChinese;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChineseHoroscopeFragment extends Fragment {

    /**
     * Its image comes from the drawable named "chinese_" plus chineseId. Tapping it opens
     * AllSignsFragment so the user can change sign.
     */
    private ImageView signChineseImage;

    /**
     * Static, so the last loaded horoscope belongs to the class rather than to one instance. It is
     * written by fetchFromApi and onActivityCreated and saved in onSaveInstanceState.
     */
    public static HoroscopeChinese horoscope;

    /**
     * Read from the chineseSign preference when that key exists, otherwise it keeps the int
     * default 0. It is used for the request, the drawable name and the date button colours.
     */
    public int chineseId;

    private HoroscopeAdapter adapter;

    /**
     * Lives in the activity's layout, not this fragment's, so it may be null.
     */
    private ProgressBar toolbarProgress;

    private ViewPager pager;

    public Button prevChineseDay;
    public Button todayChinese;
    public Button nextChineseDay;

    /**
     * Row of the three date buttons. It is visible on the daily page and hidden on the yearly
     * page.
     */
    private LinearLayout datesLayout;

    /**
     * Passed to Methods.setDatesColor. assignData and dailyDataUpdate set it true.
     */
    private boolean clicked;

    public static ChineseHoroscopeFragment newInstance() {

        return new ChineseHoroscopeFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Methods.getFirebaseToken(getActivity());

        // The int is read only when the key is stored, so a missing key leaves chineseId at 0.
        if (SharedPrefs.getPreferences(getActivity()).contains("chineseSign")) {
            chineseId = SharedPrefs.getInt("chineseSign", getActivity());
        }

        // Turned on before the data is shown or requested, so that assignData, called at once on
        // recreation or later from the request's callback, hides it.
        setIndeterminateProgressVisible(true);

        // On recreation the saved horoscope is shown again without a new request. A fetch happens
        // when there is no saved state or no horoscope was saved.
        if (savedInstanceState != null) {
            // Read with the same responseChinese key that onSaveInstanceState writes. A null value
            // means nothing had loaded before recreation.
            horoscope = (HoroscopeChinese) savedInstanceState.getSerializable(getString(R.string.responseChinese));
            if (horoscope != null){
                assignData(horoscope);
            } else {
                fetchFromApi();
            }
        } else {
            fetchFromApi();
        }
        // On recreation assignData has already run and set clicked to true. This line leaves it
        // false until a day button or a later assignData sets it again.
        clicked = false;

        prevChineseDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Previous-day button: offset -1, and this button is passed first as the selected
                // one.
                dailyDataUpdate(prevChineseDay, todayChinese, nextChineseDay, -1);

                Methods.sendLogEvent(getActivity(), prevChineseDay, prevChineseDay.getText().toString());

            }
        });

        nextChineseDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next-day button: offset +1, and this button becomes the selected one.
                dailyDataUpdate(nextChineseDay, prevChineseDay, todayChinese, 1);

                Methods.sendLogEvent(getActivity(), nextChineseDay, nextChineseDay.getText().toString());

            }
        });

        todayChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Today button: offset 0 reloads the current day on the visible page.
                dailyDataUpdate(todayChinese, nextChineseDay, prevChineseDay, 0);

                Methods.sendLogEvent(getActivity(), todayChinese, todayChinese.getText().toString());

            }
        });

        signChineseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source string tells AllSignsFragment that it was opened from the Chinese
                // horoscope.
                String clickSource = getString(R.string.chinese_horoscope);
                AllSignsFragment allSignsFragment = AllSignsFragment.newInstance(clickSource);

                // Replaces the whole container and adds the transaction to the back stack, so Back
                // returns to this screen.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, allSignsFragment)
                        .addToBackStack(getString(R.string.changeSign))
                        .commit();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 is daily, so the date row shows, and page 1 is yearly, so it hides. Page
                // 2 matches neither branch, so the row keeps the visibility it had on the page
                // before.
                if (position == 0) {
                    datesLayout.setVisibility(View.VISIBLE);
                    Methods.sendLogEvent(getActivity(), pager, getString(R.string.daily_chinese_pressed));
                    HoroscopeFragment.isItDaily = false;
                }
                if (position == 1) {
                    datesLayout.setVisibility(View.INVISIBLE);
                    HoroscopeFragment.isItDaily = false;
                    Methods.sendLogEvent(getActivity(), pager, getString(R.string.yearly_chinese_pressed));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chinese_horoscope, container, false);

        // Cleared on each view creation as well as on each selection of pages 0 and 1.
        HoroscopeFragment.isItDaily = false;

        signChineseImage = rootView.findViewById(R.id.imageChineseSign);

        prevChineseDay = rootView.findViewById(R.id.prevChineseDay);
        todayChinese = rootView.findViewById(R.id.todayChinese);
        nextChineseDay = rootView.findViewById(R.id.nextChineseDay);

        RecyclerView recyclerView = rootView.findViewById(R.id.horoscopeChineseRecyclerView);
        // Shows a single Horoscope item, built by assignData from the response text.
        adapter = new HoroscopeAdapter(getActivity(), new ArrayList<Horoscope>());
        recyclerView.setAdapter(adapter);

        pager = rootView.findViewById(R.id.pager_chinese);
        datesLayout = rootView.findViewById(R.id.datesChineseLayout);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(pagerAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Lets the RecyclerView size itself from its content inside the scrolling layout.
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(layoutManager);

        // Found through the activity because the progress bar sits in the toolbar. It is null when
        // that layout lacks it, which setIndeterminateProgressVisible tolerates.
        toolbarProgress = getActivity().findViewById(R.id.toolbar_progress_bar);


        if ("chineseHoroscope".equals("chineseHoroscope")) {
            // The ad is added only when isItUpdatedChinese is 0. The null check covers layouts
            // without the adView_chinese container.
            if (SharedPrefs.getInt("isItUpdatedChinese", getActivity()) == 0) {
                LinearLayout mAdView = rootView.findViewById(R.id.adView_chinese);
                if (mAdView != null) {
                    View adLayout = Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID));
                    mAdView.addView(adLayout);
                }
            }
        } else {
            if (SharedPrefs.getInt("isItUpdated", getActivity()) == 0) {
                LinearLayout mAdView = rootView.findViewById(R.id.adView_chinese);
                if (mAdView != null) {
                    View adLayout = Methods.setAd(getActivity(), getString(R.string.HOROSCOPE_FREE_AD_ID));
                    mAdView.addView(adLayout);
                }
            }
        }

        Logger.d("onCreateView");

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Put before super under the key onActivityCreated reads. When nothing has loaded it
        // stores null, which makes the recreated fragment fetch again.
        outState.putSerializable(getString(R.string.responseChinese), horoscope);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests today's horoscope (Methods.getDate(0)) for chineseId. On success it stores the body
     * in the static field and shows it. An unsuccessful status only hides the spinner. A network
     * failure hides the spinner and shows an alert while an activity is still present.
     */
    private void fetchFromApi() {
        ((MainActivity) getActivity()).getApiService().getChineseHoroscope(chineseId, Methods.getDate(0))
                .enqueue(
                        new Callback<HoroscopeChinese>() {
                            @Override
                            public void onResponse(@NonNull Call<HoroscopeChinese> call, @NonNull Response<HoroscopeChinese> response) {
                                if (response.isSuccessful()) {
                                    horoscope = response.body();
                                    assignData(horoscope);
                                } else {
                                    setIndeterminateProgressVisible(false);
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<HoroscopeChinese> call, @NonNull Throwable t) {
                                setIndeterminateProgressVisible(false);
                                if (getActivity() != null) Methods.setAlert(getActivity());
                            }
                        }
                );
    }

    /**
     * GONE removes the bar from layout entirely when hidden. The null check allows toolbars
     * without a progress bar.
     */
    public void setIndeterminateProgressVisible(boolean visible) {
        if (toolbarProgress != null) {
            toolbarProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Always builds exactly one Horoscope. Its name is the response's horoscope text, so a null
     * response or null text still gives one empty item. The views are only touched while an
     * activity is present.
     */
    private void assignData(HoroscopeChinese response) {
        setIndeterminateProgressVisible(false);

        Horoscope item = new Horoscope();
        if (response != null && response.getHoroscopes() != null){
            item.setName(response.getHoroscopes());
        }
        List<Horoscope> horoscopeList = new ArrayList<>();

        horoscopeList.add(item);

        if (getActivity() != null) {
            // For chineseId 3 this looks up drawable chinese_3. A name with no matching drawable
            // yields 0 from getIdentifier.
            int resId = getActivity().getResources().getIdentifier("chinese_" + chineseId, "drawable", getActivity().getPackageName());
            signChineseImage.setImageResource(resId);
            if (response != null && ((MainActivity) getActivity()).getSupportActionBar() != null)
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(response.getSignName());

            // Marks today as selected: todayChinese is passed first to setDatesColor.
            clicked = true;
            Methods.setDatesColor(getActivity(), chineseId, clicked, todayChinese, prevChineseDay, nextChineseDay);
            // Labels for yesterday, today and tomorrow, matching the offsets -1, 0 and 1 sent by
            // the day buttons.
            prevChineseDay.setText(Methods.getDateString(-1));
            todayChinese.setText(Methods.getDateString(0));
            nextChineseDay.setText(Methods.getDateString(1));

            adapter.update(horoscopeList);
        }
    }

    /**
     * Supplies three ListChineseFragment pages, titled daily, yearly and full.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        Context mContext;

        PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created with its position index, which ListChineseFragment receives as
            // its only argument.
            return ListChineseFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // dailyDataUpdate calls this to get the page for a position. FragmentPagerAdapter
            // returns the fragment already attached for that position and only calls getItem when
            // none exists.
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) return getString(R.string.daily);
            if (position == 1) return getString(R.string.yearly);

            // Reached only for position 2, the last of the three pages.
            return getString(R.string.full);
        }
    }


    /**
     * Asks the page currently shown to load the day at offset dayOffset. Then it recolors the
     * buttons, with selectedButton as the selected one. The cast holds because getItem only creates
     * ListChineseFragment.
     */
    private void dailyDataUpdate(Button selectedButton, Button otherButton1, Button otherButton2, int dayOffset) {
        int position = pager.getCurrentItem();
        // instantiateItem is used instead of getItem so the page already on screen receives the
        // request, not a new fragment that is never attached.
        ListChineseFragment listChineseFragment = (ListChineseFragment) pager.getAdapter().instantiateItem(pager, position);

        listChineseFragment.getChineseDaily(dayOffset);

        clicked = true;
        // Recolours with selectedButton passed first. After this, clicked stays true until
        // onActivityCreated runs again.
        Methods.setDatesColor(getActivity(), chineseId, clicked, selectedButton, otherButton1, otherButton2);
    }

}
