package com.mivatro.horoscope.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A western reading: the sign, an overall text and its sections. The section list is never null.
 */
public class HoroscopeNormal implements Serializable {

    private String signName;
    private String text;
    private List<Horoscope> horoscopes = new ArrayList<>();

    public String getSignName() {
        return signName;
    }

    public String getText() {
        return text;
    }

    public List<Horoscope> getHoroscopes() {
        return horoscopes;
    }
}
