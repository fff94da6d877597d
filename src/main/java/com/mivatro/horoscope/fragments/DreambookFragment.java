/*
 * Lists dream-book words in a fast-scroll RecyclerView with a per-letter index, a search box that
 * filters the adapter as the user types, and a tap that opens the word's meaning in
 * WordMeaningFragment. onCreateView builds the list with an empty adapter. onActivityCreated then
 * fills it from saved state or starts LoadWordsTask, whose request stores a good reply in Cache
 * under the allWords key and falls back to that cached copy when the request fails. Every load
 * path ends in setData, which refreshes the shared dataset and letter index, and the task handle
 * is cancelled and cleared by the pause, stop, destroy and detach callbacks.
 */
package com.mivatro.horoscope.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mivatro.horoscope.Cache;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.adapters.FastScrollAdapter;
import com.mivatro.horoscope.db.listener.DBResultListener;
import com.mivatro.horoscope.models.AllWordsByLetter;
import com.mivatro.horoscope.models.LetterWord;
import com.mivatro.horoscope.views.FastScrollRecyclerView;
import com.mivatro.horoscope.views.FastScrollRecyclerViewItemDecoration;
import com.mivatro.horoscope.views.ItemClickSupport;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DreambookFragment extends Fragment {

    /**
     * setData fills this list with the loaded words before handing it to the adapter.
     */
    private ArrayList<LetterWord> myDataset = new ArrayList<>();
    private FastScrollRecyclerView mRecyclerView;
    private FastScrollAdapter mAdapter;
    private ProgressBar progressBar;
    /**
     * Last loaded word collection; it is saved in onSaveInstanceState and stays null until a load
     * finishes.
     */
    private AllWordsByLetter words;
    /**
     * Handle to the running LoadWordsTask, kept so the lifecycle callbacks can cancel it.
     */
    private AsyncTask<Void, Void, Void> loadWordsTask;


    public static DreambookFragment newInstance() {
        return new DreambookFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the fragment would not receive onCreateOptionsMenu, so the search box
        // would not appear.
        setHasOptionsMenu(true);

        // A restored collection is shown at once; a null saved value falls through to a fresh load
        // with the spinner showing.
        if (savedInstanceState != null && savedInstanceState.getSerializable(getString(R.string.dreambook)) != null) {
            words = (AllWordsByLetter) savedInstanceState.getSerializable(getString(R.string.dreambook));

            setData(words);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            fetchFromApi();
        }

        // The id and description both come from the adapter item at the clicked position;
        // addToBackStack lets Back return to this list.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                WordMeaningFragment wordMeaningFragment = WordMeaningFragment.newInstance(mAdapter.getItem(position).getId(),
                        mAdapter.getItem(position).getDescription());

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, wordMeaningFragment)
                        .addToBackStack(getString(R.string.wordMeaning)).commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dreambook, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.dreambook);

        mRecyclerView = (FastScrollRecyclerView) view.findViewById(R.id.dreambook_recycler_view);
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; setData later passes the real words and index map through update.
        mAdapter = new FastScrollAdapter(getActivity(), new ArrayList<LetterWord>(), new HashMap<String, Integer>());
        mRecyclerView.setAdapter(mAdapter);

        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getActivity());
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarDreambook);

        return view;
    }

    /**
     * Maps each uppercase first letter to the position of the first item that starts with it,
     * ignoring later items with the same letter. LinkedHashMap keeps letters in order of first
     * appearance, so apple, Ant, bee gives A to 0 and B to 2. Every word needs at least one
     * character for substring(0, 1).
     */
    public static HashMap<String, Integer> calculateIndexesForName(ArrayList<LetterWord> items) {
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            String word = items.get(i).getWord();
            String index = word.substring(0, 1).toUpperCase();
            if (!mapIndex.containsKey(index)) {
                mapIndex.put(index, i);
            }
        }
        return mapIndex;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search view is built with the action bar's themed context so it matches the bar's
        // styling.
        final SearchView searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());

        if ("".equals("chineseHoroscope")) {
            searchItem.setVisible(false);
            searchView.setVisibility(View.GONE);
        }

        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        // Each text change re-filters the adapter at once; submit returns false, leaving the
        // default handling to the SearchView.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // words may still be null here if no load has finished; the restore check in
        // onActivityCreated handles that.
        outState.putSerializable(getString(R.string.dreambook), words);
        super.onSaveInstanceState(outState);
    }

    /**
     * LoadWordsTask casts getActivity() to MainActivity, so it starts only while attached.
     */
    private void fetchFromApi() {
        if (getActivity() != null) {
            loadWordsTask = new LoadWordsTask().execute();
        }
    }

    /**
     * Clears and refills the same list object, then rebuilds the letter index from it, so the
     * adapter and the index are built from the same words; notifyIndexChanged runs after update so
     * it sees the new map.
     */
    private void setData(@NonNull AllWordsByLetter dreambook) {
        progressBar.setVisibility(View.GONE);

        myDataset.clear();
        myDataset.addAll(dreambook.getLetterWords());
        HashMap<String, Integer> mapIndex = calculateIndexesForName(myDataset);
        mAdapter.update(myDataset, mapIndex);
        mRecyclerView.notifyIndexChanged();
    }

    /**
     * Only starts the request: enqueue returns at once, so doInBackground finishes right away and
     * the reply arrives later through the callback, not through the task.
     */
    private class LoadWordsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Call<AllWordsByLetter> allWordsByLetterCall = ((MainActivity) getActivity()).getApiService().getWordsByLetter(null);

            allWordsByLetterCall.enqueue(new Callback<AllWordsByLetter>() {
                @Override
                public void onResponse(@NonNull Call<AllWordsByLetter> call, @NonNull Response<AllWordsByLetter> response) {
                    // A successful body becomes words and is cached under the allWords key, the
                    // same key the failure path reads.
                    if (response.isSuccessful()) {
                        words = response.body();
                        // Saving needs a context and getString, so it runs only while attached;
                        // setData still runs for the reply.
                        if (getActivity() != null && isAdded()) {
                            Cache cache = new Cache(getActivity());
                            cache.save(getString(R.string.allWords), words);
                        }

                        setData(words);
                    } else {
                        // An error status takes the failure path below.
                        onFailure(call, new Exception("HTTP " + response.code()));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AllWordsByLetter> call, @NonNull Throwable t) {
                    // The cache and the notice need the activity and getString.
                    if (getActivity() == null || !isAdded()) return;
                    Cache cache = new Cache(getActivity());
                    cache.get(getString(R.string.allWords), new DBResultListener() {
                        @Override
                        public void onDBResult(JSONObject jsonObject) {
                            ((MainActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

                            // A cached copy is parsed back with Gson and shown; with none, the
                            // spinner is hidden before the no-connection notice.
                            if (jsonObject != null) {
                                Gson gson = new Gson();
                                words = gson.fromJson(jsonObject.toString(), AllWordsByLetter.class);

                                setData(words);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Methods.noInternetConnection(getActivity());
                            }
                        }
                    });
                }
            });

            return null;
        }
    }

    /**
     * Cancelling and nulling the handle in pause, stop, destroy and detach makes the later calls
     * no-ops; fetchFromApi is reached only from onActivityCreated, so resuming does not start a
     * new load.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadWordsTask != null) {
            loadWordsTask.cancel(true);
            loadWordsTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadWordsTask != null) {
            loadWordsTask.cancel(true);
            loadWordsTask = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadWordsTask != null) {
            loadWordsTask.cancel(true);
            loadWordsTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loadWordsTask != null) {
            loadWordsTask.cancel(true);
            loadWordsTask = null;
        }
    }
}
