/*
 * Holds one contest's data and two static helpers that turn the nested enums into text: getType
 * gives a Polish description of the winning rule, getStatus gives a lowercase status word.
 */
package com.telbevel.grzybiarzekspert.Models;

public class Contest {
    /**
     * Labels are in finished, current, future order, the same order as the contestStatus
     * constants.
     */
    public static String [] typesOfContest = {
            "Konkursy zakończone",
            "Konkursy bieżące",
            "Konkursy, które rozpoczną się w przyszłości"
    };

    public int id;
    /**
     * creator is never null on a new Contest; it starts as an empty User.
     */
    public User creator = new User();
    public String date;
    public int mushroomId;
    public Mushroom mushroom;
    public int type;
    public int score;


    /**
     * Every contestType constant has a case, so a non-null argument always gets a non-null text; a
     * null argument throws NullPointerException at the switch.
     */
    public static String getType(contestType ct){
        String res = null;
        switch (ct){
            case WHO_FIRST_GATHERS_SCORE:
                res = "Kto pierwszy uzbiera podaną ilość grzyba";
                break;
            case WHO_GATHERS_HIGHER_SCORE:
                res = "Kto uzbiera więcej";
                break;
        }
        return res;
    }

    /**
     * Maps PAST, NOW and FUTURE to "past", "now" and "future"; a null argument throws at the
     * switch.
     */
    public static String getStatus(contestStatus ct){
        String res = null;
        switch (ct){
            case PAST:
                res = "past";
                break;
            case NOW:
                res = "now";
                break;
            case FUTURE:
                res = "future";
                break;
        }
        return res;
    }

    public enum contestType{
        /**
         * Kto pierwszy uzbiera podaną ilość grzyba
         */
        WHO_FIRST_GATHERS_SCORE,
        /**
         * Kto uzbiera więcej
         */
        WHO_GATHERS_HIGHER_SCORE,
    }

    public enum contestStatus{
        /**
         * Konkurs skończony
         */
        PAST,
        /**
         * Konkurs, który się obecnie toczy
         */
        NOW,
        /**
         * Konkurs, który zaczyna się w przyszłości
         */
        FUTURE,

    }

}
