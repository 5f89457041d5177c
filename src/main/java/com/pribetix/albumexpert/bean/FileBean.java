package com.pribetix.albumexpert.bean;

/**
 * Files handed to the app cleaner.
 */
public class FileBean {

    public static class FileEntry {

        public String path;
        public long dateAdded;
        /** Set once the file has been deleted. */
        public boolean selected;
    }
}
