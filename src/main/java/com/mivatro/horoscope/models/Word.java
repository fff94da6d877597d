/*
 * Serializable response of the word-detail call: one dream-book word and its description, both
 * read-only through getters.
 */
package com.mivatro.horoscope.models;

import java.io.Serializable;

public class Word implements Serializable {

    private String word;
    private String description;

    public String getWord() {
        return word;
    }

    public String getDescription() {
        return description;
    }
}
