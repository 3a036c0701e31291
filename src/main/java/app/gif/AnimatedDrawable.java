/*
 * Wraps Glide's GifDrawable so that the decoder passed in stays reachable from outside.
 * Construction hands every argument to GifDrawable, then wraps that same decoder in a FrameLoader
 * inside a new State, so state.frameLoader.decoder is the decoder given here.
 */
package app.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * An animated GIF (Glide's GifDrawable plays it). Its state keeps the frame loader, whose decoder
 * holds the GIF's bytes (decoder.getData()).
 */
public class AnimatedDrawable extends GifDrawable {

    public final State state;

    public AnimatedDrawable(Context context, GifDecoder decoder, Transformation<Bitmap> transformation,
                            int width, int height, Bitmap firstFrame) {
        super(context, decoder, transformation, width, height, firstFrame);
        // Runs after super, so the GifDrawable is built before state exists; the State keeps a
        // reference to the very decoder passed in.
        this.state = new State(new FrameLoader(decoder));
    }

    public static final class State {
        public final FrameLoader frameLoader;

        public State(FrameLoader frameLoader) {
            this.frameLoader = frameLoader;
        }
    }

    public static final class FrameLoader {
        public final GifDecoder decoder;

        public FrameLoader(GifDecoder decoder) {
            this.decoder = decoder;
        }
    }
}
