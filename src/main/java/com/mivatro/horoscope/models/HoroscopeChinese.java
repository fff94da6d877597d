/*
 * Serializable holder returned by the daily and full Chinese horoscope calls, carrying an id, a
 * date string, a sign name, text and a horoscopes string. The signName and horoscopes fields have
 * getters only, so code can read them but never set them.
 */
package com.mivatro.horoscope.models;

import java.io.Serializable;

public class HoroscopeChinese implements Serializable {
    private String id;
    private String today;
    private String signName;
    private String text;

    public String getHoroscopes() {
        return horoscopes;
    }

    private String horoscopes;


    public String getSignName() {
        return signName;
    }

    public String getId() {
        return id;
    }

    public String getToday() {
        return today;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
