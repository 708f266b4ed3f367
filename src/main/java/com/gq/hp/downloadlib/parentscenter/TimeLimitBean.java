package com.gq.hp.downloadlib.parentscenter;

/**
 * The parents' time limit from the page: minutes of play before a rest (0 for none), and minutes
 * of rest.
 */
public class TimeLimitBean {
    private int limit;
    private int rest;

    public int getLimit() {
        return limit;
    }

    public int getRest() {
        return rest;
    }
}
