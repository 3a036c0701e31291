package recordconfig;

/**
 * Arguments of AudioRecorder.upload: the http(s) url and the form field name of the file.
 */
public final class UploadOptions {
    public String url;
    public String name;
}
