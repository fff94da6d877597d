package com.mivatro.horoscope.views;

import java.util.HashMap;

/**
 * An adapter that can feed a FastScrollRecyclerView's letter index.
 */
public interface FastScrollRecyclerViewInterface {
    /**
     * Each index letter mapped to the adapter position of its first row.
     */
    HashMap<String, Integer> getMapIndex();
}
