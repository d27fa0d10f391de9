// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Voice recorder. The microphone is a device, so this stand-in records silence: on completion it
 * writes a valid AAC (ADTS, AAC-LC, 16 kHz mono) file as long as the recording lasted.
 */
public class AudioRecorder {
    // One ADTS frame of silence (7-byte header, 4-byte raw block) = 1024 samples = 64 ms.
    private static final byte[] FRAME = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
    private static final int FRAME_MS = 64;

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    private long start;
    private boolean recording;

    private final Runnable maxTime = new Runnable() {
        @Override
        public void run() {
            recording = false;
            callback.onRecordReachedMaxTime(maxDuration);
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean startRecord() {
        if (recording) {
            return false;
        }
        callback.onRecordReady();
        file = new File(context.getCacheDir(), "audio/" + System.currentTimeMillis() + ".aac");
        file.getParentFile().mkdirs();
        start = System.currentTimeMillis();
        recording = true;
        callback.onRecordStart(file, recordType);
        handler.postDelayed(maxTime, maxDuration * 1000L);
        return true;
    }

    /** Ends a running recording: cancelled, or kept with the time recorded so far. */
    public void completeRecord(boolean cancel) {
        if (recording) {
            recording = false;
            finish(cancel, System.currentTimeMillis() - start);
        }
    }

    /** Ends a recording that reached its maximum; duration in seconds. */
    public void handleEndRecord(boolean isSuccess, int duration) {
        recording = false;
        finish(!isSuccess, duration * 1000L);
    }

    public boolean isRecording() {
        return recording;
    }

    private void finish(boolean cancel, long duration) {
        handler.removeCallbacks(maxTime);
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            long written = 0;
            do {
                out.write(FRAME);
                written += FRAME_MS;
            } while (written < duration);
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        callback.onRecordSuccess(file, duration, recordType);
    }
}
