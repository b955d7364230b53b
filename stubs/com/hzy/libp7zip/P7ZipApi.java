// Stand-in for libp7zip (com.hzy.libp7zip), a native 7-Zip that no reachable registry serves.
// It runs the one command the launcher gives, "7z x '<archive>' '-o<folder>' -aoa", on zip
// archives with java.util.zip: extracts into the folder, making folders and overwriting files,
// and fails on a file that is not a whole archive.
package com.hzy.libp7zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class P7ZipApi {
    private static final Pattern EXTRACT = Pattern.compile("7z x '(.+)' '-o(.+)' -aoa");

    /** Returns 0 on success, 1 for a failed extraction, 2 for a command it does not know. */
    public static int executeCommand(String command) {
        Matcher m = EXTRACT.matcher(command);
        if (!m.matches()) {
            return 2;
        }
        File out = new File(m.group(2));
        try (ZipFile zip = new ZipFile(m.group(1))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File file = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(file)) {
                    copy(in, os);
                }
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
