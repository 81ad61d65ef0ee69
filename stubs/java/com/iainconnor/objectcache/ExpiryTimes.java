// Stand-in for ObjectCache's ExpiryTimes (com.iainconnor.objectcache), which no registry serves.
package com.iainconnor.objectcache;

public enum ExpiryTimes {
    ONE_HOUR(60 * 60),
    ONE_DAY(60 * 60 * 24),
    ONE_WEEK(60 * 60 * 24 * 7);

    private final int seconds;

    ExpiryTimes(int seconds) {
        this.seconds = seconds;
    }

    public int asSeconds() {
        return seconds;
    }
}
