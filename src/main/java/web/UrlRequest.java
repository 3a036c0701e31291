package web;

/** A URL the web view is about to load. */
public final class UrlRequest {
    public final String url;

    public UrlRequest(String url) {
        this.url = url;
    }
}
