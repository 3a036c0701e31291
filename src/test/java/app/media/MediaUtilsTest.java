/*
 * Checks MediaUtils helpers under Robolectric, each with a small input and a traced result. They
 * cover writes to an output sink, queued bytes fed through swappable data steps, a decoded GIF
 * written back to a file, corner path points, elevation tinting under dark and light themes, and a
 * set of lookups. The step checks share one BodyEmitter whose data callback and paused flag change
 * between calls, so their order matters. chunk builds the StepController holding one string's
 * bytes that those checks feed in.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.google.android.material.shape.ShapePath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.Step;
import app.encode.EncodeOptions;
import app.gif.AnimatedDrawable;
import app.resource.ResourceHolder;
import app.shape.ShapeDrawable;
import app.step.BodyEmitter;
import app.step.OutputSink;
import app.step.StepController;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    /**
     * Bytes fed to the GIF decoder and expected back byte for byte from the encoder.
     */
    static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    /**
     * Public with a no-argument constructor, so newInstanceOf can build it.
     */
    public static class Model extends ViewModel {
    }

    /**
     * Its private constructor makes newInstanceOf fail.
     */
    static class Hidden extends ViewModel {
        private Hidden() {
        }
    }

    static StepController chunk(String s) {
        StepController k = new StepController();
        k.add(ByteBuffer.wrap(s.getBytes()));
        return k;
    }

    @Test
    public void sendDataAndProcessPendingMoveBytesThroughSteps() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputSink sink = new OutputSink(out, false);
        // Seeded non-null so the assertion below proves the callback ran and passed null.
        Exception[] done = {new Exception()};
        MediaUtils.sendData(sink, "abc".getBytes(), e -> done[0] = e);
        assertEquals("abc", out.toString());
        assertNull(done[0]);
        // The sink's write callback is cleared once the write has finished.
        assertNull(sink.writeCallback);

        BodyEmitter ctx = new BodyEmitter(null);
        StringBuilder got = new StringBuilder();
        Step taker = (c, k) -> got.append(k.readString(null));
        // a step that hands over to the next one without taking anything
        ctx.setDataCallback((c, k) -> c.setDataCallback(taker));
        // processPending carries on with the new step within the same call, so all of xy reaches
        // taker.
        MediaUtils.processPending(ctx, chunk("xy"));
        assertEquals("xy", got.toString());
        // a paused step keeps what it left; with no step, the rest is dropped
        StepController k = chunk("z");
        ctx.setDataCallback((c, d) -> c.pause());
        MediaUtils.processPending(ctx, k);
        // The paused step read nothing, so its one byte stays queued.
        assertEquals(1, k.getRemaining());
        ctx.paused = false;
        ctx.setDataCallback(null);
        MediaUtils.processPending(ctx, k);
        // Unpaused and with no step, the remaining byte is discarded.
        assertEquals(0, k.getRemaining());
        ctx.setDataCallback((c, d) -> { });
        k = chunk("w");
        try {
            // A step that neither reads, pauses nor hands over makes processPending throw, and the
            // catch shows the chunk is emptied anyway.
            MediaUtils.processPending(ctx, k);
            fail();
        } catch (RuntimeException e) {
            assertEquals(0, k.getRemaining());
        }
    }

    @Test
    public void gifDataIsWrittenWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(Glide.get(context).getBitmapPool()));
        decoder.read(GIF);
        decoder.advance();
        // Built from the decoder's first frame, with width and height 1.
        AnimatedDrawable gif = new AnimatedDrawable(context, decoder, UnitTransformation.get(), 1, 1, decoder.getNextFrame());
        File file = new File(context.getCacheDir(), "a.gif");
        // The encoder from getInstance(true) reports success, and the file equals the input bytes,
        // so the source data is written unchanged instead of rebuilt from frames.
        assertTrue(MediaUtils.getInstance(true).encode((ResourceHolder<AnimatedDrawable>) () -> gif, file, new EncodeOptions()));
        assertArrayEquals(GIF, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cornersAndElevation() {
        ShapePath cut = new ShapePath(), round = new ShapePath();
        // For 60 and 10, the cut corner ends at (8.66, 5), that is 10·sin 60° and 10·cos 60°. The
        // rounded one ends at (5, 1.34), that is 10·sin 30° and 10 − 10·cos 30°.
        MediaUtils.getInstance(1).onPivotMoved(cut, 60, 10);
        MediaUtils.getInstance(0).onPivotMoved(round, 60, 10);
        assertEquals(8.66f, cut.endX, 0.01f);
        assertEquals(5f, cut.endY, 0.01f);
        assertEquals(5f, round.endX, 0.01f);
        assertEquals(1.34f, round.endY, 0.01f);

        for (int theme : new int[]{com.google.android.material.R.style.Theme_MaterialComponents, com.google.android.material.R.style.Theme_MaterialComponents_Light}) {
            Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            FrameLayout outer = new FrameLayout(context), mid = new FrameLayout(context);
            View view = new View(context);
            // Ancestor elevations 2 and 4 add up to the 6 expected as parentElevation.
            outer.setElevation(2);
            mid.setElevation(4);
            outer.addView(mid);
            mid.addView(view);
            ShapeDrawable bg = new ShapeDrawable(context, new RectShape(), 0xff121212);
            MediaUtils.updateElevation(view, bg);
            boolean dark = theme == com.google.android.material.R.style.Theme_MaterialComponents;
            // Under the light theme the parent elevation stays 0 and the paint keeps the given
            // colour; only the dark theme tints it.
            assertEquals(dark ? 6f : 0f, bg.state.parentElevation, 0f);
            assertEquals(dark, bg.getPaint().getColor() != 0xff121212);
        }
    }

    @Test
    public void helpersFollowTheirRules() {
        // A known feature name answers true, while an unknown one throws instead of returning
        // false.
        assertTrue(MediaUtils.isFeatureEnabled("FORCE_DARK"));
        try {
            MediaUtils.isFeatureEnabled("NONE");
            fail();
        } catch (RuntimeException expected) {
        }
        byte[] e = {(byte) 0x82};
        // With false and no charset, byte 0x82 decodes to é. With true, the UTF-8 bytes of é
        // decode back, and an explicit ISO-8859-1 charset maps the same byte to U+0082.
        assertEquals("é", MediaUtils.decodeString(e, false, null));
        assertEquals("é", MediaUtils.decodeString("é".getBytes(StandardCharsets.UTF_8), true, null));
        assertEquals("\u0082", MediaUtils.decodeString(e, true, StandardCharsets.ISO_8859_1));

        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication()), inner = new FrameLayout(RuntimeEnvironment.getApplication());
        View leaf = new View(RuntimeEnvironment.getApplication());
        root.setId(1);
        leaf.setId(2);
        root.addView(inner);
        inner.addView(leaf);
        // The search reaches leaf two levels down, but the root's own id 1 is not matched.
        assertSame(leaf, MediaUtils.findViewByIdRecursive(2, root));
        assertNull(MediaUtils.findViewByIdRecursive(1, root));

        Animator a = ValueAnimator.ofInt(0, 1).setDuration(300), b = ValueAnimator.ofInt(0, 1).setDuration(250);
        a.setStartDelay(100);
        ArrayList<Animator> list = new ArrayList<>(Arrays.asList(a, b));
        MediaUtils.playTogetherWithDelay(new AnimatorSet(), list);
        // One animator is added in front, lasting 400 ms: a's 100 ms delay plus its 300 ms, longer
        // than b's 250 ms.
        assertEquals(3, list.size());
        assertEquals(400, list.get(0).getDuration());

        assertTrue(MediaUtils.newInstanceOf(Model.class) instanceof Model);
        try {
            MediaUtils.newInstanceOf(Hidden.class);
            fail();
        } catch (RuntimeException expected) {
        }
        // The Kotlin class for primitive int maps to the boxed Integer.
        assertEquals(Integer.class, MediaUtils.getWrapperClass(kotlin.jvm.JvmClassMappingKt.getKotlinClass(int.class)));
        // Only the media authority counts as a MediaStore URI.
        assertTrue(MediaUtils.isMediaStoreUri(Uri.parse("content://media/external/images/1")));
        assertFalse(MediaUtils.isMediaStoreUri(Uri.parse("content://other/images/1")));
    }
}
