/*
 * Serializable response wrapper for the dream-book letter query: a getter-only list of LetterWord
 * entries, null until something fills it.
 */
package com.mivatro.horoscope.models;

import java.io.Serializable;
import java.util.ArrayList;

public class AllWordsByLetter implements Serializable {

    private ArrayList<LetterWord> letterWords = null;


    /**
     * Returns the stored list itself, so a caller that changes it changes this object's data.
     */
    public ArrayList<LetterWord> getLetterWords() {
        return letterWords;
    }
}
