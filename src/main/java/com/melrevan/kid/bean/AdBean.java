/*
 * Setters take the server's answer, and shown only grows through addShown with no reset, so the
 * count lasts as long as the bean does.
 */
package com.melrevan.kid.bean;

/**
 * One ad placement's config from the ad server, and how many times it has shown.
 */
public class AdBean {

    private boolean open;
    // How many times the placement may show; -1 for no limit.
    private int limit;
    private int shown;

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Whether the placement may show now: the server turns it on and it is under its limit. A bean
     * that was never filled is off.
     */
    public boolean canShow() {
        // Example: limit 2 allows two showings (shown 0 and 1), limit 0 none, limit -1 any number.
        return open && (limit < 0 || shown < limit);
    }

    public void addShown() {
        shown++;
    }
}
