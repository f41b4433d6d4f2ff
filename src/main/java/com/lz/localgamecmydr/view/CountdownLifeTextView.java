/*
 * Counts down whole seconds on the main thread through a Handler and a self-reposting tick. init
 * cancels any running tick, shows the start value and schedules the first tick; each tick then
 * lowers mIntSeconds, redraws it and either reposts or reports the end. Each shown value also goes
 * to the optional IOnTimeCutDown listener.
 */
package com.lz.localgamecmydr.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left until the next tili, "mm:ss", counting down once a second.
 */
public class CountdownLifeTextView extends TextView {

    public interface IOnTimeCutDown {
        void onTimeCutDown(String time);
    }

    public interface IOnTimeFinished {
        void onTimeFinished();
    }

    /**
     * A main-looper handler, so the ticks and their setText calls run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIntSeconds;
    private IOnTimeCutDown iOnTimeCutDown;
    private IOnTimeFinished iOnTimeFinished;

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            mIntSeconds--;
            showTime();
            // For example, init(2) shows 00:02, then 00:01 a second later, then 00:00 after two
            // seconds, and onTimeFinished fires.
            if (mIntSeconds > 0) {
                mHandler.postDelayed(this, 1000);
            } else if (iOnTimeFinished != null) {
                iOnTimeFinished.onTimeFinished();
            }
        }
    };

    public CountdownLifeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setiOnTimeCutDown(IOnTimeCutDown iOnTimeCutDown) {
        this.iOnTimeCutDown = iOnTimeCutDown;
    }

    public void setiOnTimeFinished(IOnTimeFinished iOnTimeFinished) {
        this.iOnTimeFinished = iOnTimeFinished;
    }

    /**
     * Starts counting down from seconds.
     */
    public void init(int seconds) {
        // Cancelling first stops an earlier countdown, which would otherwise tick alongside the
        // new one and make it count twice as fast.
        reset();
        mIntSeconds = seconds;
        showTime();
        mHandler.postDelayed(mTickRunnable, 1000);
    }

    /**
     * Stops the countdown.
     */
    public void reset() {
        // Only the pending tick is removed; the text keeps its last value.
        mHandler.removeCallbacks(mTickRunnable);
    }

    private void showTime() {
        // Minutes are not capped at 59, so 3725 seconds shows as "62:05".
        String time = String.format(Locale.getDefault(), "%02d:%02d", mIntSeconds / 60, mIntSeconds % 60);
        setText(time);
        if (iOnTimeCutDown != null) {
            iOnTimeCutDown.onTimeCutDown(time);
        }
    }
}
