/* Part of the app maker's utility library (not published), written from its callers in this app. */
/* Extracts zip archives, refusing entries that would escape the destination folder. */
package core.lib.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    public static void unzip(File archive, File destDir) throws IOException {
        File destCanonical = destDir.getCanonicalFile();
        if (!destCanonical.isDirectory() && !destCanonical.mkdirs()) {
            throw new IOException("Cannot create directory " + destCanonical);
        }
        String destPrefix = destCanonical.getPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destCanonical, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(destPrefix) && !out.equals(destCanonical)) {
                    throw new IOException("Zip entry outside of destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("Cannot create directory " + out);
                    }
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Cannot create directory " + parent);
                    }
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = zis.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
    }
}
