package model;

import java.util.Map;

/**
 * A page's request or upload (UploadTask). menuItems are the picker flags for the file to upload.
 */
public final class UploadRequest {
    public String url;
    public String chooseMime;
    public String method;
    public String body;
    public String name;
    public String dataType;
    public Boolean indicator;
    public Map<String, Object> params;
    public Map<String, Object> headers;
    public int menuItems;
}
