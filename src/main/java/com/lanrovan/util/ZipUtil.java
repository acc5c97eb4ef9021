/*
 * Extracts the first non-directory entry of a zip stream into an output stream; any later entries
 * are ignored.
 */
package com.lanrovan.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtil {

    public static void unzip(InputStream srcStream, OutputStream desStream)
            throws IOException {
        // Null streams are a silent no-op, not an error.
        if (srcStream == null || desStream == null)
            return;

        ZipInputStream zippedStream = null;

        try {
            zippedStream = new ZipInputStream(srcStream);

            ZipEntry entry = null;
            // Directory entries are skipped, so the loop leaves entry on the first file entry, or
            // null when the entries run out.
            while ((entry = zippedStream.getNextEntry()) != null) {
                if (!entry.isDirectory())
                    break;
            }

            // 找不到要还原的数据流
            if (entry == null) {
                // A stream with no file entry, including one that yields no entries at all, is an
                // error.
                throw new IOException("数据包错误！");
            }

            byte[] data = new byte[4096];
            int count;
            // read returns -1 at the end of the current entry, so only that entry's bytes are
            // copied.
            while ((count = zippedStream.read(data)) > 0) {
                desStream.write(data, 0, count);
            }
        } finally {
            if (zippedStream != null) {
                // Closing the zip stream also closes srcStream; desStream is neither flushed nor
                // closed and stays the caller's to manage.
                zippedStream.close();
            }
        }
    }

}
