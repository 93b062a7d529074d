/*
 * Stub: a small replacement, written for this project, of the xUtils 2 RequestParams that the app
 * calls. Text fields go as a url-encoded form; once a file is added, the whole body is multipart.
 */
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a url-encoded form body, or a multipart body once any stream part is added. In this stub
 * the length given with a stream is ignored: the stream is copied to its end and then closed.
 */
public class RequestParams {
    private static final String BOUNDARY = "----xutils-stub-boundary";
    private final List<Part> mParts = new ArrayList<Part>();
    private boolean mMultipart;

    public void addBodyParameter(String name, String value) {
        mParts.add(new Part(name, value, null, null, null));
    }

    public void addBodyParameter(String name, InputStream stream, long length, String fileName,
            String mimeType) {
        mParts.add(new Part(name, null, stream, fileName, mimeType));
        mMultipart = true;
    }

    public String getContentType() {
        return mMultipart ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void writeTo(OutputStream out) throws IOException {
        if (!mMultipart) {
            StringBuilder form = new StringBuilder();
            for (Part part : mParts) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(part.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(part.value, "UTF-8"));
            }
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Part part : mParts) {
            StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.stream != null) {
                head.append("; filename=\"").append(part.fileName).append("\"\r\n")
                        .append("Content-Type: ").append(part.mimeType);
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8");
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (part.stream != null) {
                part.stream.transferTo(out);
                part.stream.close();
            } else {
                out.write(part.value.getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static class Part {
        final String name;
        final String value;
        final InputStream stream;
        final String fileName;
        final String mimeType;

        Part(String name, String value, InputStream stream, String fileName, String mimeType) {
            this.name = name;
            this.value = value;
            this.stream = stream;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }
}
