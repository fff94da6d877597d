package com.mivatro.horoscope.models;

import java.io.Serializable;

/**
 * One section of a reading: its number (the personalize id), its name and its text.
 */
public class Horoscope implements Serializable {

    private int num;
    private String name;
    private String text;

    public Horoscope() {
    }

    public Horoscope(int num, String name) {
        this.num = num;
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
