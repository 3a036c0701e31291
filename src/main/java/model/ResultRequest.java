package model;

/** A page request that may want its result back (scan, ...). */
public class ResultRequest {
    public boolean needResult;
    public Embed embed;

    /** The scanner embedded in the page rather than full screen. */
    public static class Embed {
    }
}
