package app.step;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import app.callback.ExceptionListener;
import app.callback.Step;
import app.media.MediaUtils;

import okhttp3.ResponseBody;

/** Pushes a response body to its step in chunks, on the thread that calls start. */
public final class BodyEmitter implements StepContext {
    public final ResponseBody body;
    public final StepController pending = new StepController();
    public Step step;
    public ExceptionListener endCallback;
    public boolean paused;

    public BodyEmitter(ResponseBody body) {
        this.body = body;
    }

    /** Reads to the end, then reports the end (null) or the read error; the body is closed. */
    public void start() {
        Exception error = null;
        try (InputStream in = body.byteStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                pending.add(ByteBuffer.wrap(Arrays.copyOf(buf, n)));
                // A paused step keeps what it left in pending.
                MediaUtils.processPending(this, pending);
            }
        } catch (Exception e) {
            error = e;
        }
        if (endCallback != null) {
            endCallback.onException(error);
        }
    }

    @Override
    public void setDataCallback(Step step) {
        this.step = step;
    }

    @Override
    public Step currentStep() {
        return step;
    }

    @Override
    public void setEndCallback(ExceptionListener listener) {
        this.endCallback = listener;
    }

    @Override
    public synchronized boolean isPaused() {
        return paused;
    }

    @Override
    public synchronized void pause() {
        paused = true;
    }
}
