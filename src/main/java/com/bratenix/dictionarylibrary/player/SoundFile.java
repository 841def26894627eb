/*
 * Wraps an audio File with its path and a display name, which is the file name minus its last four
 * characters ("lesson.mp3" becomes "lesson").
 */
package com.bratenix.dictionarylibrary.player;

import java.io.File;

class SoundFile {

    private final File file;

    public File getFile() {
        return file;
    }

    private final String name;

    public String getName() {
        return name;
    }

    private final String path;

    public String getPath() {
        return path;
    }

    public SoundFile(File file) {
        this.file = file;
        this.path = file.getPath();
        this.name = file.getName().substring(0, file.getName().length()-4);
    }

}
