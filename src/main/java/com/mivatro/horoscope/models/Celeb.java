package com.mivatro.horoscope.models;

import java.io.Serializable;

/**
 * A celebrity of the get_celebs endpoints. The birth date reads "yyyy-MM-dd", the sign id "1".."12",
 * and pic names the picture file under images/zodiac_ios/celebs/.
 */
public class Celeb implements Serializable {

    private String name;
    private String signId;
    private String birthDate;
    private String pic;
    private String body;
    private String birthCity;
    private String birthCountry;

    public String getName() {
        return name;
    }

    public String getSignId() {
        return signId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getPic() {
        return pic;
    }

    public String getBody() {
        return body;
    }

    public String getBirthCity() {
        return birthCity;
    }

    public String getBirthCountry() {
        return birthCountry;
    }
}
