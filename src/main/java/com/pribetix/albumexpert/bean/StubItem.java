package com.pribetix.albumexpert.bean;

/**
 * The album entry ImageCompressor2 may be given along with a picture; it only keeps it.
 */
public class StubItem {
}
