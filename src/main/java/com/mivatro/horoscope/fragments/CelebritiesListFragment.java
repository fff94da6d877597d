/*
 * Shows a list of celebrities chosen by the string passed to newInstance: today, this week, this
 * month, men, women, people sharing the user's saved birthday, or a sign number from 1 to 12.
 * onCreateView builds the RecyclerView with an empty adapter and finds the message view.
 * onActivityCreated runs after it, picks one API request from the argument and enqueues it. Each
 * successful callback may set the action bar title, then hands the response to showCelebrities,
 * which hides the message and replaces the adapter's list. The adapter and onMyBday fields are
 * shared between the view setup and these asynchronous callbacks.
 */
package com.mivatro.horoscope.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.adapters.CelebritiesAdapter;
import com.mivatro.horoscope.models.AllCelebs;
import com.mivatro.horoscope.models.Celeb;
import com.mivatro.horoscope.views.SimpleDividerItemDecoration;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CelebritiesListFragment extends Fragment {

    /**
     * Created in onCreateView with an empty list. showCelebrities swaps in the celebrities of each
     * successful response.
     */
    private CelebritiesAdapter adapter;
    /**
     * Message view. It is shown when the birthday list comes back empty, or when the today, month
     * or birthday request fails. showCelebrities sets it invisible.
     */
    private TextView onMyBday;

    /**
     * celebService selects the request in onActivityCreated. It must equal one of the today, week,
     * month, men, women or onMyBirthday resource strings, or a sign number written as "1" to "12".
     * Any other value sends no request, so the list stays empty.
     */
    public static CelebritiesListFragment newInstance(String celebService) {

        Bundle args = new Bundle();

        CelebritiesListFragment fragment = new CelebritiesListFragment();
        // Stored under the key "celebrities", which every branch of onActivityCreated reads back.
        args.putString("celebrities", celebService);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are compared against resource strings, so callers must pass the same getString
        // values. The host is cast to MainActivity to reach its API service. The today branch
        // sends the resource string itself as the period, while the week and month branches send
        // the fixed values "this_week" and "this_month".
        if (getArguments().get("celebrities").equals(getString(R.string.today))) {
            ((MainActivity) getActivity()).getApiService().getCelebritiesByPeriod(getString(R.string.today))
                    .enqueue(
                            new Callback<AllCelebs>() {
                                @Override
                                public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                    // Only successful HTTP responses reach the list. Other status
                                    // codes leave the list and message as they were.
                                    if (response.isSuccessful()) {
                                        // The callback can arrive after the fragment has left its
                                        // activity, so the title is set only while an activity is
                                        // present and the fragment is added.
                                        if (getActivity() != null && CelebritiesListFragment.this.isAdded())
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                                                    R.string.born_today
                                            );
                                        // Runs after the title change, so the title and list
                                        // update in the same callback.
                                        showCelebrities(response);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {
                                    // When the today request fails, the message view appears over
                                    // whatever list is currently shown.
                                    onMyBday.setVisibility(View.VISIBLE);
                                }
                            }
                    );
        } else if (getArguments().get("celebrities").equals(getString(R.string.week))) {

            ((MainActivity) getActivity()).getApiService().getCelebritiesByPeriod("this_week")
                    .enqueue(
                            new Callback<AllCelebs>() {
                                @Override
                                public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                    if (response.isSuccessful()) {
                                        if (getActivity() != null && CelebritiesListFragment.this.isAdded())
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                                                    R.string.born_this_week
                                            );
                                        showCelebrities(response);
                                    }
                                }

                                // A failed week request changes nothing on screen.
                                @Override
                                public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {

                                }
                            }
                    );

        } else if (getArguments().get("celebrities").equals(getString(R.string.month))) {

            ((MainActivity) getActivity()).getApiService().getCelebritiesByPeriod("this_month")
                    .enqueue(
                            new Callback<AllCelebs>() {
                                @Override
                                public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                    if (response.isSuccessful()) {
                                        if (getActivity() != null && CelebritiesListFragment.this.isAdded())
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                                                    R.string.born_this_month
                                            );
                                        showCelebrities(response);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {
                                    // Same failure handling as the today request: the message view
                                    // is shown.
                                    onMyBday.setVisibility(View.VISIBLE);
                                }
                            }
                    );
        } else if (getArguments().get("celebrities").equals(getString(R.string.men))) {

            ((MainActivity) getActivity()).getApiService().getCelebritiesByGender("men")
                    .enqueue(
                            new Callback<AllCelebs>() {
                                @Override
                                public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                    if (response.isSuccessful()) {
                                        if (getActivity() != null && CelebritiesListFragment.this.isAdded())
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                                                    R.string.men
                                            );
                                        showCelebrities(response);
                                    }
                                }

                                // Failed gender requests leave the screen unchanged.
                                @Override
                                public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {
                                }
                            }
                    );
        } else if (getArguments().get("celebrities").equals(getString(R.string.women))) {

            ((MainActivity) getActivity()).getApiService().getCelebritiesByGender("women")
                    .enqueue(
                            new Callback<AllCelebs>() {
                                @Override
                                public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                    if (response.isSuccessful()) {
                                        if (getActivity() != null && CelebritiesListFragment.this.isAdded())
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                                                    R.string.women
                                            );
                                        showCelebrities(response);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {

                                }
                            }
                    );
        } else if (getArguments().get("celebrities").equals(getString(R.string.onMyBirthday))) {

            ((MainActivity) getActivity()).getApiService().getCelebritiesBornOnMyBirthDate(SharedPrefs.getString("bday", getActivity()))
                    .enqueue(
                            new Callback<AllCelebs>() {
                                // The request sends the birthday stored under the "bday"
                                // preference. This is the only branch that also shows the message
                                // when a successful response holds no celebrities.
                                @Override
                                public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                    if (response.isSuccessful()) {
                                        if (getActivity() != null && CelebritiesListFragment.this.isAdded())
                                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                                                    R.string.on_my_birthday
                                            );
                                        showCelebrities(response);
                                        // This check must come after showCelebrities, because
                                        // showCelebrities hides the message. Reversing them would hide
                                        // the message again for an empty list.
                                        if (response.body().getCelebs().isEmpty()) {
                                            onMyBday.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {
                                    // A failed birthday request shows the message, the same as an
                                    // empty result.
                                    onMyBday.setVisibility(View.VISIBLE);
                                }
                            }
                    );
        } else {
            // Sign numbers are matched by comparing the argument with "1" through "12" in turn.
            // For example, an argument of "5" matches only at i = 5 and sends
            // getCelebritiesBySign("5"). Since at most one i can equal the argument, at most one
            // request is enqueued.
            for (int i = 1; i <= 12; i++) {
                if (getArguments().get("celebrities").equals(String.valueOf(i))) {
                    Logger.e("sam", String.valueOf(i));
                    ((MainActivity) getActivity()).getApiService().getCelebritiesBySign(String.valueOf(i))
                            .enqueue(
                                    new Callback<AllCelebs>() {
                                        @Override
                                        public void onResponse(@NonNull Call<AllCelebs> call, @NonNull Response<AllCelebs> response) {
                                            if (response.isSuccessful()) {
                                                // Sign lists set no title, and showCelebrities
                                                // leaves the message hidden even when the list is
                                                // empty.
                                                showCelebrities(response);
                                            }
                                        }

                                        @Override
                                        public void onFailure(@NonNull Call<AllCelebs> call, @NonNull Throwable t) {
                                        }
                                    }
                            );
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts with an empty list. showCelebrities replaces its contents once data
        // arrives.
        View rootView = inflater.inflate(R.layout.fragment_celebrities_list, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.celebritiesRecyclerView);

        // Kept as a field because the callbacks toggle its visibility long after this method
        // returns.
        onMyBday = rootView.findViewById(R.id.on_my_bday_tv);

        // Both the adapter and onMyBday must exist before any callback runs. This holds because
        // requests are only enqueued in onActivityCreated, which follows onCreateView.
        adapter = new CelebritiesAdapter(getActivity(), new ArrayList<Celeb>());
        recyclerView.setAdapter(adapter);

        // Draws a divider between rows. The linear layout manager stacks the rows vertically.
        RecyclerView.ItemDecoration itemDecoration = new SimpleDividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    /**
     * Called only with successful responses. It hides the message first, then replaces the
     * adapter's contents. A body with an empty list therefore clears the screen, and the birthday
     * branch re-shows the message afterwards.
     */
    private void showCelebrities(Response<AllCelebs> response) {
        onMyBday.setVisibility(View.INVISIBLE);

        adapter.update(response.body().getCelebs());
    }
}
