/*
 * Serializes an object with Java object streams and carries the bytes as standard Base64 text, and
 * decoding reverses both steps. A decode only succeeds when the stored object's class can be
 * loaded where it is read.
 */
package com.welbelia.lunasolcallibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object into a Base64 string and back, e.g. to keep it in preferences.
 */
public class Base64 {
    public static String encodeObject(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes, and so flushes, the object stream before toByteArray reads
        // the buffer, so the encoded text holds the complete stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Text that is not Base64 throws an IOException, like a damaged object stream does.
     */
    public static Object decodeToObject(String encoded) throws IOException, ClassNotFoundException {
        byte[] bytes;
        try {
            // Uses the basic alphabet, the same one as the encoder above, so URL-safe text with
            // '-' or '_' is rejected.
            bytes = java.util.Base64.getDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        // ClassNotFoundException passes straight to the caller when the stored class is not
        // available.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}
