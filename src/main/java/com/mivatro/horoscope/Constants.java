/*
 * Holds the lookup tables for western and Chinese signs as parallel arrays. A sign id n reads
 * entry n - 1 of each table of its kind, and no bounds check is made, so an id outside 1 to 12
 * throws ArrayIndexOutOfBoundsException.
 */
package com.mivatro.horoscope;

/**
 * Sign names, images and date ranges. Every array is indexed by sign id - 1: western ids follow
 * Methods.getHoroscopeSignIdByDate (1 Aries ... 12 Pisces), Chinese ids follow
 * Methods.getChineseHoroscopeSign (1 Dragon ... 12 Rabbit).
 */
public class Constants {

    /**
     * The order must stay in step with SIGNS_IMAGES and SIGNS_PERIODS: id 5 gives "Leo",
     * R.drawable.sign5 and "Jul 23 - Aug 22".
     */
    public static final String[] SIGNS = {
            "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
            "Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"
    };

    public static final int[] SIGNS_IMAGES = {
            R.drawable.sign1, R.drawable.sign2, R.drawable.sign3, R.drawable.sign4,
            R.drawable.sign5, R.drawable.sign6, R.drawable.sign7, R.drawable.sign8,
            R.drawable.sign9, R.drawable.sign10, R.drawable.sign11, R.drawable.sign12
    };

    /**
     * Same cut-off days as Methods.getHoroscopeSignIdByDate.
     */
    public static final String[] SIGNS_PERIODS = {
            "Mar 21 - Apr 19", "Apr 20 - May 20", "May 21 - Jun 20", "Jun 21 - Jul 22",
            "Jul 23 - Aug 22", "Aug 23 - Sep 22", "Sep 23 - Oct 22", "Oct 23 - Nov 21",
            "Nov 22 - Dec 21", "Dec 22 - Jan 19", "Jan 20 - Feb 18", "Feb 19 - Mar 20"
    };

    /**
     * The list starts at Dragon, not Rat, so id 9 gives "Rat" and R.drawable.chinese_9.
     */
    public static final String[] CHINESE_SIGNS = {
            "Dragon", "Snake", "Horse", "Goat", "Monkey", "Rooster",
            "Dog", "Pig", "Rat", "Ox", "Tiger", "Rabbit"
    };

    public static final int[] CHINESE_SIGNS_IMAGES = {
            R.drawable.chinese_1, R.drawable.chinese_2, R.drawable.chinese_3, R.drawable.chinese_4,
            R.drawable.chinese_5, R.drawable.chinese_6, R.drawable.chinese_7, R.drawable.chinese_8,
            R.drawable.chinese_9, R.drawable.chinese_10, R.drawable.chinese_11, R.drawable.chinese_12
    };

    /**
     * The private constructor keeps this holder of static tables from being instantiated.
     */
    private Constants() {
    }
}
