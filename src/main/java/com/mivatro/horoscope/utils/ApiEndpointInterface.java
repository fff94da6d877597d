/*
 * Declares the horoscope, celebrity, dream-book and device-registration calls as Retrofit GET
 * methods. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. @Path values are substituted into the URL template and URL-encoded. @Query values
 * are appended as name=value pairs, and Retrofit leaves out a query whose value is null. Because
 * of that, String arguments are optional on the wire, while int arguments are always sent. The
 * paths are relative, so the base URL set on the Retrofit instance decides the host.
 */
package com.mivatro.horoscope.utils;

import com.mivatro.horoscope.models.AllCelebs;
import com.mivatro.horoscope.models.AllWordsByLetter;
import com.mivatro.horoscope.models.Horoscope;
import com.mivatro.horoscope.models.HoroscopeChinese;
import com.mivatro.horoscope.models.HoroscopeNormal;
import com.mivatro.horoscope.models.Word;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the horoscope API.
 */

public interface ApiEndpointInterface {


    /**
     * The sign is a numeric path segment and the date a string segment, so a call with sign 3 and
     * date d requests daily/3/d/. The "h" query disappears when personalize is null.
     */
    @GET("horoscope_api/daily/{zodiac_sign}/{date}/")
    Call<HoroscopeNormal> getHoroscope(@Path("zodiac_sign") int zodiacSign, @Path("date") String date, @Query("h") String personalize);

    /**
     * Full horoscope keyed only by the numeric sign, with no date segment.
     */
    @GET("horoscope_api/full/{zodiac_sign}/")
    Call<HoroscopeNormal> getFullHoroscope(@Path("zodiac_sign") int zodiacSign);

    /**
     * Both sign names go into the path, so their order decides the URL; friend and love matches
     * share the same argument shape.
     */
    @GET("horoscope_api/friendmatch/{sign_name}/{sign_name2}/")
    Call<Horoscope> getFriendMatch(@Path("sign_name") String signName, @Path("sign_name2") String signName2);


    @GET("horoscope_api/lovematch/{sign_name}/{sign_name2}/")
    Call<Horoscope> getLoveMatch(@Path("sign_name") String signName, @Path("sign_name2") String signName2);

    /**
     * All ten values travel as query parameters of one GET, so the token and Firebase token appear
     * in the request URL. The five int arguments are always included, and the String ones are
     * dropped when null.
     */
    @GET("horoscope_api/add_device")
    Call<ResponseBody> registerPushNotifications(@Query("uid") String uid,
                                                 @Query("firebase_token") String firebaseToken,
                                                 @Query("notifications") String notifications,
                                                 @Query("timezone") int timezone,
                                                 @Query("lang") String language,
                                                 @Query("zodiac") int zodiac,
                                                 @Query("is_paid") int isSubscribed,
                                                 @Query("chinese_sign") int chineseSign,
                                                 @Query("token") String token,
                                                 @Query("chinese") int chinese);


    /**
     * Hits the same add_device endpoint with a different set of parameters; the server can only
     * tell this update apart from a registration by which queries are present, such as alerts,
     * days and android.
     */
    @GET("horoscope_api/add_device")
    Call<ResponseBody> updatedPushNotifications(@Query("uid") String uid,
                                                @Query("is_paid") int isSubscribed,
                                                @Query("notifications") String notifications,
                                                @Query("alerts") String alerts,
                                                @Query("days") String days,
                                                @Query("android") int android);


    /**
     * A third use of add_device, this one carrying both is_paid and is_subscribed. The birthday
     * string is dropped if null, whereas a zero int flag is still sent.
     */
    @GET("horoscope_api/add_device")
    Call<ResponseBody> saveNewUserData(@Query("uid") String uid,
                                       @Query("timezone") int timeZone,
                                       @Query("lang") String lang,
                                       @Query("zodiac") int zodiac,
                                       @Query("is_paid") int isSubscribed,
                                       @Query("chinese_sign") int chineseSign,
                                       @Query("birthday") String birthdate,
                                       @Query("is_facebook_login") int isFacebookLogin,
                                       @Query("chinese") int chinese,
                                       @Query("is_subscribed") int isSubscribedNotification);

    /**
     * This celebrity path has no trailing slash, unlike the horoscope paths, so the date is the
     * final segment of the URL.
     */
    @GET("horoscope_api/get_celebs/birthdate/{date}")
    Call<AllCelebs> getCelebritiesBornOnMyBirthDate(@Path("date") String birthdate);

    /**
     * Weekly, monthly and yearly calls differ only in the path prefix and all return
     * HoroscopeNormal.
     */
    @GET("horoscope_api/weekly/{zodiac_sign}/")
    Call<HoroscopeNormal> getWeeklyHoroscope(@Path("zodiac_sign") int zodiacSign);


    @GET("horoscope_api/monthly/{zodiac_sign}/")
    Call<HoroscopeNormal> getMonthlyHoroscope(@Path("zodiac_sign") int zodiacSign);


    @GET("horoscope_api/yearly/{zodiac_sign}/")
    Call<HoroscopeNormal> getYearlyHoroscope(@Path("zodiac_sign") int zodiacSign);


    @GET("horoscope_api/chinese/{zodiac_sign}/{date}/")
    Call<HoroscopeChinese> getChineseHoroscope(@Path("zodiac_sign") int zodiacSign, @Path("date") String date);

    @GET("horoscope_api/chinese_full/{zodiac_sign}/")
    Call<HoroscopeChinese> getChineseFullHoroscope(@Path("zodiac_sign") int zodiacSign);

    /**
     * Unlike the other Chinese calls, this one is read into HoroscopeNormal rather than
     * HoroscopeChinese.
     */
    @GET("horoscope_api/chinese_yearly/{zodiac_sign}/")
    Call<HoroscopeNormal> getChineseYearlyHoroscope(@Path("zodiac_sign") int zodiacSign);


    /**
     * Period, gender and sign lookups all expand the same get_celebs/{x} template, so only the
     * string value passed tells the server which kind of lookup is meant.
     */
    @GET("horoscope_api/get_celebs/{period}")
    Call<AllCelebs> getCelebritiesByPeriod(@Path("period") String period);

    @GET("horoscope_api/get_celebs/{gender}")
    Call<AllCelebs> getCelebritiesByGender(@Path("gender") String gender);

    @GET("horoscope_api/get_celebs/{sign}")
    Call<AllCelebs> getCelebritiesBySign(@Path("sign") String sign);

    /**
     * The letter is typed Object, so Retrofit turns it into text with its string conversion; a
     * Character 'a' yields letter=a.
     */
    @GET("horoscope_api/dreambook/get_letterwords/")
    Call<AllWordsByLetter> getWordsByLetter(@Query("letter") Object letter);

    /**
     * Word ids are sent as a long query, which keeps ids above the int range intact.
     */
    @GET("horoscope_api/dreambook/get_word/")
    Call<Word> getWordDetail(@Query("word_id") long wordId);



}
