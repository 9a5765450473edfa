/*
 * Builds a multipart/form-data request body for Volley from two maps: text parameters from
 * getParams and file parts from getByteData, which subclasses override to supply their data.
 * getBodyContentType and getBody share one boundary, fixed from the clock when the object is made,
 * so the header and body agree. The reply is not parsed; it is wrapped whole with its cache
 * headers and handed to the listener given at construction.
 */
package com.velvilix.roadwaystravel.utilities;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data upload: the text fields of getParams and the files of getByteData, each
 * file sent as a part with its name, file name and content type. The answer is handed over as the
 * raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Each part begins with -- and this value, and the body ends with it followed by --.
     */
    private final String boundary = "roadways-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by form field name; none by default. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Each part is --boundary, a Content-Disposition line, a Content-Type line, an empty line,
        // the value and CRLF; a param name=Ram gives a text/plain part named name whose content is
        // Ram.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // getParams may return null, as Volley's default does, and then no text parts are
            // written.
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(body, param.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> file : files.entrySet()) {
                    DataPart part = file.getValue();
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                    write(body, "Content-Type: " + part.type + LINE_END + LINE_END);
                    // File bytes go in unchanged; only the surrounding text is encoded as UTF-8.
                    body.write(part.content);
                    write(body, LINE_END);
                }
            }
            // The closing delimiter has -- on both sides of the boundary and is written even when
            // there are no parts.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // The stream only writes to memory, but write(byte[]) is declared with IOException, so
            // the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache entry comes from the response headers, and the body is passed through as
        // bytes.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file of the upload: its file name, bytes and content type (such as image/jpeg). */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
