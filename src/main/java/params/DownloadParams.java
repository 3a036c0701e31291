package params;

/**
 * Arguments of Fs.download: the http(s) url, the fs path to write, force (start over instead of
 * resuming the file) and autoOpen (open the file when done).
 */
public final class DownloadParams {
    public String url;
    public String path;
    public boolean force;
    public boolean autoOpen;
}
