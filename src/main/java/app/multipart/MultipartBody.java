package app.multipart;

import java.io.File;

import app.body.BodyHolder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A multipart/form-data body of text fields and files (kind 4). */
public final class MultipartBody extends BodyHolder {
    public final okhttp3.MultipartBody.Builder parts = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);

    public MultipartBody() {
        super(4);
    }

    public void addPart(StringPart part) {
        parts.addFormDataPart(part.name, part.value);
    }

    /** A null mime sends the file without a type. */
    public void addFile(String name, String mime, File file) {
        parts.addFormDataPart(name, file.getName(), RequestBody.create(file, mime == null ? null : MediaType.parse(mime)));
    }

    @Override
    public RequestBody toRequestBody() {
        return parts.build();
    }
}
