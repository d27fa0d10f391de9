/*
 * Playback runs through one MediaPlayer at a time. startPlay stops any current player, installs
 * the listener and the playable, prepares synchronously and starts, then schedules progressTask on
 * the main-thread handler. stopAudio is the teardown path on completion, on failure, before each
 * new start and when callers invoke it. It cancels pending and progress callbacks, releases the
 * player and reports onEndPlay with the playable that was playing.
 */
package com.jalteno.im.session.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.jalteno.auction.utils.LogUtil;

/**
 * Plays one Playable at a time with MediaPlayer and reports to the current listener: ready when
 * playback starts, the position every 500 ms while it runs, and the end (finished, stopped or
 * failed).
 */
public abstract class BaseAudioControl {

    private static final String TAG = "AudioControl";

    /**
     * Progress period in ms; 4 seconds of playback gives about 8 updates.
     */
    private static final long PROGRESS_INTERVAL = 500;

    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void onEndPlay(Playable playable);

        void updatePlayingProgress(Playable playable, long curPosition);
    }

    protected final Context context;

    /**
     * Main-looper handler, so delayed starts and progress reports run on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected AudioControlListener audioControlListener;

    protected Playable currentPlayable;

    /**
     * Non-null only while a playback is set up; isPlayingAudio and progressTask both test it.
     */
    private MediaPlayer player;

    /**
     * Delayed start posted by startPlayDelay, kept so stopAudio can cancel it.
     */
    private Runnable pendingStart;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once stopAudio has nulled the player, even if a run was already
            // queued.
            if (player != null) {
                if (audioControlListener != null) {
                    audioControlListener.updatePlayingProgress(currentPlayable, player.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    protected BaseAudioControl(Context context) {
        // Keeps the application context so a long-held controller does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public AudioControlListener getAudioControlListener() {
        return audioControlListener;
    }

    public void changeAudioControlListener(AudioControlListener listener) {
        audioControlListener = listener;
    }

    /**
     * Stops what is playing and starts playable after delay milliseconds.
     */
    protected void startPlayDelay(long delay, final Playable playable, final AudioControlListener listener) {
        stopAudio();
        pendingStart = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the stopAudio inside startPlay finds nothing pending.
                pendingStart = null;
                startPlay(playable, listener);
            }
        };
        handler.postDelayed(pendingStart, delay);
    }

    protected void startPlay(final Playable playable, AudioControlListener listener) {
        // Runs before the listener is replaced, so the previous playable's onEndPlay goes to the
        // listener that started it.
        stopAudio();
        audioControlListener = listener;
        currentPlayable = playable;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases first, so onPlayComplete sees isPlayingAudio false and may start
                // another playable.
                stopAudio();
                onPlayComplete(playable);
            }
        });
        try {
            player.setDataSource(playable.getPath());
            // prepare blocks the calling thread until the source is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot play " + playable.getPath(), e);
            // On failure the listener gets onEndPlay but never onAudioControllerReady.
            stopAudio();
            return;
        }
        if (audioControlListener != null) {
            audioControlListener.onAudioControllerReady(playable);
        }
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    public boolean isPlayingAudio() {
        return player != null;
    }

    public void stopAudio() {
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        if (player != null) {
            handler.removeCallbacks(progressTask);
            player.release();
            player = null;
            // Captured before clearing so onEndPlay names the playable that just ended.
            Playable ended = currentPlayable;
            currentPlayable = null;
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(ended);
            }
        }
    }

    /**
     * Called after playable has played to its end.
     */
    protected void onPlayComplete(Playable playable) {
    }
}
