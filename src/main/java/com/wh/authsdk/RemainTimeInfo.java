package com.wh.authsdk;

/**
 * The seconds a minor may still play today, as the server answers them.
 */
public class RemainTimeInfo {
    private final long remainTime;

    public RemainTimeInfo(long remainTime) {
        this.remainTime = remainTime;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public boolean isTimeUp() {
        return remainTime <= 0;
    }
}
