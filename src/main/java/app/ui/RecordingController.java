/*
 * Watches a running MediaRecorder session and reports to the registered AudioRecorder listeners.
 * recorder and startTime are set from outside before the loops start. Two Handler loops then
 * repost themselves: amplitude sampling every 200 ms and progress every second. Both stop once
 * recorder is null. stopRecording ends the session, releases the recorder, and reports the result.
 * onInfo calls it when the recorder's maximum duration is reached.
 */
package app.ui;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.PopupWindow;

import com.lt.plugin.audiorecorder.AudioRecorder;

import app.media.MediaUtils;

import java.io.File;
import java.util.HashMap;

// 通知电平变化，录音时间，结束录音
public final class RecordingController implements MediaRecorder.OnInfoListener {
    /**
     * Seconds. It is passed along with each progress report and sent as the duration when the
     * limit is hit.
     */
    public int maxDuration;
    public final Handler handler = new Handler();
    public MediaRecorder recorder;
    public AudioRecorder
            amplitudeRecorder, progressRecorder, resultRecorder, limitRecorder;
    public long startTime;
    public final Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            sampleAmplitude();
        }
    };
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };


    // 限制录音时间
    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        // When the limit is reached, the session is stopped first, which nulls recorder and ends
        // both loops. A final progress report is then sent with duration equal to maxDuration.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // 录音结束
            stopRecording(false);

            long duration = maxDuration;
            if (progressRecorder != null) {
                progressRecorder.onRecordProgress(duration, maxDuration);
            }
            if (limitRecorder != null) {
                if (limitRecorder.eventListener != null) {
                    HashMap<String, Object> resultData = new HashMap<>(1);
                    resultData.put("duration", duration);
                    // Sends event 11 with the duration, only when a listener is attached.
                    limitRecorder.sendEvent(11, resultData);
                }
            }
        }
    }

    // 停止录音
    public final long stopRecording(boolean isCanceled) {
        // With no active recorder it returns 0 and reports nothing, so a repeated stop has no
        // effect.
        if (recorder == null) {
            return 0;
        }
        // Whole seconds, truncated, so 2500 ms gives 2.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured yet; the recorder is released all the same
        }
        recorder.reset();
        recorder.release();
        // Clearing the field is what ends the amplitude and progress loops on their next run.
        recorder = null;
        if (resultRecorder != null) {
            // A cancelled recording has its file deleted before finishRecording(false) is
            // reported.
            if (isCanceled) {
                File file = MediaUtils.recordFile;
                if (file != null && file.exists()) {
                    MediaUtils.recordFile.delete();
                }
            }
            resultRecorder.finishRecording(!isCanceled);
            if (resultRecorder.eventListener != null) {
                HashMap<String, Object> resultData = new HashMap<>(2);
                resultData.put("duration", duration);
                resultData.put("isCanceled", isCanceled);
                // Sends event 13 with the duration and the cancel flag.
                resultRecorder.sendEvent(13, resultData);
            }
        }
        return duration;
    }

    // 设置分贝等级，通知电平变化
    public final void sampleAmplitude() {
        if (amplitudeRecorder == null || recorder == null) {
            return;
        }
        // For a max amplitude of 1000, the dB is 20 × log10(1000) = 60, and the level is 60 × 6000
        // / 100 + 3000 = 6600. Readings of 0 or 1 send nothing, but the loop still reposts.
        double ratio = (double) recorder.getMaxAmplitude() / 1.0;
        if (ratio > 1) {
            // 分贝
            double dB = 20 * Math.log10(ratio);
            int db = (int) dB;
            PopupWindow popup = amplitudeRecorder.recordDialog;
            if (popup != null && popup.isShowing()) {
                amplitudeRecorder.recordDialog.progressView.getDrawable().setLevel(db * 6000 / 100 + 3000);
            }
            // 绑定话筒电平
            if (amplitudeRecorder.eventListener != null) {
                HashMap<String, Object> resultData = new HashMap<>(1);
                resultData.put("amplitude", db);
                amplitudeRecorder.sendEvent(12, resultData);
            }
        }
        // Reposts even when nothing was sent. Only a null recorder or amplitudeRecorder ends the
        // loop.
        handler.postDelayed(amplitudeTask, 200L);
    }

    // 通知录音时间
    public final void reportProgress() {
        // Reposts only while both fields are set. Once the recorder is stopped the loop ends
        // without another report.
        if (progressRecorder != null && recorder != null) {
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            progressRecorder.onRecordProgress(duration, maxDuration);
            handler.postDelayed(progressTask, 1000L);
        }
    }
}
