package com.lz.localgamecmydr.utils.ShakeUtils;

import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops a too-fast repeat click. The time is kept per view, so a click that performs a click on
 * another view still passes.
 */
public class AntiShake {

    private static final long MIN_CLICK_INTERVAL = 500;
    private final Map<Object, Long> mLastClickTimes = new WeakHashMap<>();

    /**
     * True when the same view was clicked less than MIN_CLICK_INTERVAL ms ago: drop this click.
     */
    public boolean check(Object view) {
        long now = SystemClock.elapsedRealtime();
        Long lastTime = mLastClickTimes.get(view);
        if (lastTime != null && now - lastTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTimes.put(view, now);
        return false;
    }
}
