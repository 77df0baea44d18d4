package com.quaratra.dbcruiser;

import java.util.ArrayList;

/**
 * The files of an upload, in the order they came.
 */
class UploadedFiles extends ArrayList {

    UploadedFile getFile(int index) throws CruiserException {
        if (index >= size()) {
            throw new CruiserException("No file was uploaded.");
        }
        return (UploadedFile)get(index);
    }
}
