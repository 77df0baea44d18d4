/*
 * Splits the parts of a multipart request. A part without a submitted file name is read whole as
 * UTF-8 text and stored as a parameter under its name. A part with a file name is kept as an
 * UploadedFile, in arrival order. deleteFiles deletes the stored data of every part, field parts
 * included.
 */
package com.quaratra.dbcruiser;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.Part;

import org.apache.commons.lang.StringUtils;

/**
 * A multipart request: its fields and its uploaded files.
 */
class UploadRequest {

    private Collection parts;
    private RequestParams parameters = new RequestParams();
    private UploadedFiles files = new UploadedFiles();

    UploadRequest(Collection parts) throws IOException {
        this.parts = parts;
        for (Iterator i = parts.iterator(); i.hasNext();) {
            Part part = (Part)i.next();
            if (StringUtils.isEmpty(part.getSubmittedFileName())) {
                parameters.put(part.getName(), new UploadedFile(part).getContent());
            } else {
                files.add(new UploadedFile(part));
            }
        }
    }

    RequestParams getParameters() { return parameters; }

    UploadedFiles getFiles() { return files; }

    void deleteFiles() throws IOException {
        for (Iterator i = parts.iterator(); i.hasNext();) {
            ((Part)i.next()).delete();
        }
    }
}
