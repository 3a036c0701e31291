/*
 * Builds an OkHttp request body in one of two shapes, chosen by kind.
 */
package app.body;

import app.http.ParamMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A request body: kind 2 is the text in text, kind 3 the form in params. */
public class BodyHolder {
    public final int kind;
    public String text;
    public ParamMap params;

    public BodyHolder(int kind) {
        this.kind = kind;
    }

    public RequestBody toRequestBody() {
        if (kind == 3) {
            FormBody.Builder form = new FormBody.Builder();
            // Fields are paired by index, so params.names and params.values must be the same
            // length.
            for (int i = 0; i < params.names.size(); i++) {
                form.add(params.names.get(i), params.values.get(i));
            }
            return form.build();
        }
        // Any kind other than 3 ends up here as the plain-text body.
        return RequestBody.create(text, MediaType.get("text/plain; charset=utf-8"));
    }
}
