package com.mivatro.horoscope.utils;

/**
 * This class contains configuration parameters like endpoints
 * and information needed to make the API consumption possible
 */
public class Config {

    /**
     * Retrofit needs this base URL to end in a slash so the relative endpoint paths resolve under
     * it. The field is not final and can be reassigned.
     */
    public static String API_BASE = "https://cms.example/";
}
