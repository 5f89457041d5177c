package com.pribetix.albumexpert.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The files of a result screen in display order, handed to the full-screen preview.
 */
public class ItemComparator implements Serializable {

    public List<FileEntry> entries;

    public static class FileEntry implements Serializable {

        public String path;
        public long size;
        public long dateTaken;

        public FileEntry(String path, long size, long dateTaken) {
            this.path = path;
            this.size = size;
            this.dateTaken = dateTaken;
        }
    }
}
