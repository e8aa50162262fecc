/*
 * Wraps the response bytes and gives them back raw, as UTF-8 text, or written to a file.
 */
package com.getui.gtc.base.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ResponseBody {
    private final byte[] bytes;

    public ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }

    public String string() throws IOException {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes the body to the file (its folder is made when missing).
     */
    public void file(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The stream is not opened in append mode, so an existing file is replaced; if the folder
        // could not be made, the constructor throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
