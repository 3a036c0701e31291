package target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** A Glide target that only wants to hear the loaded resource (or onLoadFailed). */
public abstract class ImageTarget<T> extends CustomTarget<T> {
    public abstract void onResourceReady(Object resource);

    @Override
    public void onResourceReady(T resource, Transition<? super T> transition) {
        onResourceReady(resource);
    }

    /** Nothing of the resource is kept, so nothing to release. */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
