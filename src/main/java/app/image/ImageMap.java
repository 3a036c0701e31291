package app.image;

import java.util.List;

/**
 * An image with named areas in image pixels; width and height hold an area's right and bottom edges.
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
