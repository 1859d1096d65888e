// Stand-in for the crash handler SDK's associated file: a named text attached to a report, given
// as content or read from a path.
package com.netease.androidcrashhandler.other;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NTAssociatedFile {
    private final String name;
    private final String content;
    private final String path;
    private final Charset charset;

    public NTAssociatedFile(String name, String content, String path, String charset) {
        this.name = name;
        this.content = content;
        this.path = path;
        this.charset = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
    }

    public String getName() {
        return name;
    }

    /** The given content, else the file at path, else "". */
    public byte[] getBytes() throws IOException {
        if (content != null) {
            return content.getBytes(charset);
        }
        if (path != null && !path.isEmpty() && new File(path).isFile()) {
            return Files.readAllBytes(new File(path).toPath());
        }
        return new byte[0];
    }
}
