/*
 * Built through newInstance, which stores the word's id and its list description as arguments.
 * onCreateView shows that description at once, then onActivityCreated, which runs after the views
 * exist, asks MainActivity's API service for the word by id. The reply replaces the word, the
 * action bar title and the meaning only with the fields it actually carries, so an error or a
 * missing field leaves the short description in place. The request is kept in wordCall so that
 * onDestroyView can cancel it.
 */
package com.mivatro.horoscope.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.models.Word;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one dream-book word and its meaning. The list's short description shows until the whole
 * meaning, loaded by the word's id, arrives.
 */
public class WordMeaningFragment extends Fragment {

    private static final String ID = "id";
    private static final String DESCRIPTION = "description";

    private TextView word;
    private TextView meaning;
    private ProgressBar progressBar;
    /**
     * The pending detail request, kept so it can be cancelled when the view goes; null until
     * onActivityCreated runs.
     */
    private Call<Word> wordCall;

    public static WordMeaningFragment newInstance(long id, String description) {
        Bundle args = new Bundle();
        args.putLong(ID, id);
        args.putString(DESCRIPTION, description);
        WordMeaningFragment fragment = new WordMeaningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_meaning, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.dreambook);

        word = (TextView) view.findViewById(R.id.word_title);
        meaning = (TextView) view.findViewById(R.id.word_meaning);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarWordMeaning);
        meaning.setText(Methods.fromHtml(getArguments().getString(DESCRIPTION)));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        wordCall = ((MainActivity) getActivity()).getApiService().getWordDetail(getArguments().getLong(ID));
        wordCall.enqueue(new Callback<Word>() {
            @Override
            public void onResponse(@NonNull Call<Word> call, @NonNull Response<Word> response) {
                progressBar.setVisibility(View.GONE);
                Word detail = response.body();
                // A non-2xx status or an empty body only hides the progress bar, leaving the short
                // description showing.
                if (response.isSuccessful() && detail != null) {
                    if (detail.getWord() != null) {
                        word.setText(detail.getWord());
                        // The reply can arrive after the fragment has left its activity, so the
                        // action bar is only touched while one is attached.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).getSupportActionBar().setTitle(detail.getWord());
                        }
                    }
                    if (detail.getDescription() != null) {
                        meaning.setText(Methods.fromHtml(detail.getDescription()));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Word> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A call cancelled on leaving the screen is no connection problem.
                if (!call.isCanceled()) {
                    Methods.noInternetConnection(getActivity());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only when the view is destroyed before onActivityCreated has started the request.
        if (wordCall != null) {
            wordCall.cancel();
        }
    }
}
