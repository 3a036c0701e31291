package app.webview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import futures.ResultListener;

/** Sets a drawer item's icon once its image has loaded; a failed load leaves the item without one. */
public final class MenuIconCallback implements ResultListener<Object> {
    public final DrawerMenuController owner;
    public final MenuItem item;

    public MenuIconCallback(DrawerMenuController owner, MenuItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onComplete(Exception e, Object result) {
        if (result instanceof Bitmap) {
            item.setIcon(new BitmapDrawable(owner.drawerLayout.getResources(), (Bitmap) result));
        }
    }
}
