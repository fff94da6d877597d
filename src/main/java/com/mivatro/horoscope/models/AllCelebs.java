/*
 * Response wrapper for the celebrity endpoints: a getter-only list of Celeb, null until filled.
 */
package com.mivatro.horoscope.models;

import java.util.List;

public class AllCelebs {

    private List<Celeb> celebs = null;

    public List<Celeb> getCelebs() {
        return celebs;
    }
}
