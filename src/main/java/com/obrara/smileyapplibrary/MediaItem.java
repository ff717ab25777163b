package com.obrara.smileyapplibrary;

import java.io.File;

/**
 * A picture the app saved, for the debug e-mail.
 */
public class MediaItem {

    private final File file;

    public MediaItem(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public File getFolder() {
        return file.getParentFile();
    }
}
