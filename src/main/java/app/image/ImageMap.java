package app.image;

import java.util.List;

/**
 * An image with named areas in image pixels; each area is its left and top edges and its size.
 */
public final class ImageMap {
    public String src;
    public List<Area> areas;

    public static final class Area {
        public int left;
        public int top;
        public int width;
        public int height;
        public String name;
    }
}
