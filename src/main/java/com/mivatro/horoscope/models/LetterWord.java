package com.mivatro.horoscope.models;

import java.io.Serializable;

/**
 * A dream book entry of a letter list; its id asks get_word for the whole meaning.
 */
public class LetterWord implements Serializable {

    private long id;
    private String word;
    private String description;

    public long getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getDescription() {
        return description;
    }
}
