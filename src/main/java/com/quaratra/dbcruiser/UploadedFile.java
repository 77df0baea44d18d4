/*
 * Wraps one multipart Part and reads its whole body into memory in 4 KB chunks, decoding it as
 * UTF-8; the stream is closed even when reading fails.
 */
package com.quaratra.dbcruiser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

/**
 * One part of an upload.
 */
class UploadedFile {

    private Part part;

    UploadedFile(Part part) {
        this.part = part;
    }

    String getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = part.getInputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
