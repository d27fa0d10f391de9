/*
 * Measures real elapsed time in milliseconds and calls a listener about once a second. The
 * constructor creates a Handler, so it must run on a thread that has a Looper. Each tick adds the
 * time actually passed since the previous tick, which keeps the total correct even when ticks run
 * late. The tick reposts itself until stop is called.
 */
package com.jalteno.auction.adapter.delay;

import android.os.Handler;
import android.os.SystemClock;

import java.lang.ref.SoftReference;

public class CountDownManager {
    private long countDown;
    /**
     * Held softly, so the listener may be cleared under memory pressure; ticks then continue
     * without calling anyone.
     */
    private SoftReference<CountDownListener> listenerReference;
    private long lastRunningTimetag;
    private boolean stop = false;

    public CountDownManager(final CountDownListener listener) {
        countDown = 0;
        listenerReference = new SoftReference<CountDownListener>(listener);
        lastRunningTimetag = SystemClock.elapsedRealtime();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();
                // If a tick fires 1030 ms after the last one, 1030 is added rather than a flat
                // 1000.
                long past = now - lastRunningTimetag;
                lastRunningTimetag = now;
                countDown += past;
                if (listenerReference.get() != null) {
                    listenerReference.get().onCountDown();
                }
                // stop only blocks reposting, so a tick that is already scheduled still runs and
                // calls the listener once more.
                if (!stop) {
                    new Handler().postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    public long getCountDown() {
        return countDown;
    }

    public void resetCountDown() {
        // The last-tick time is left unchanged, so the next tick adds the time since the previous
        // tick, not the time since this reset.
        countDown = 0;
    }

    public void stop() {
        stop = true;
    }

    public interface CountDownListener {
        void onCountDown();
    }
}
