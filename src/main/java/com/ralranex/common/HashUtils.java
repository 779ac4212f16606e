/*
 * Produces lowercase hex MD5 digests with Okio, of a string's UTF-8 bytes or of a file's whole
 * contents.
 */
package com.ralranex.common;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class HashUtils {
    public static String hash(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }

    public static String hash(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            // The whole file is read into memory before hashing.
            return source.readByteString().md5().hex();
        }
    }
}
