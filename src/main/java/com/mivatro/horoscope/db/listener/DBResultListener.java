package com.mivatro.horoscope.db.listener;

import org.json.JSONObject;

/**
 * listen for db results
 */
public interface DBResultListener {
    /**
     * Called with one database result delivered as a JSON object.
     */
    void onDBResult(JSONObject result);
}
