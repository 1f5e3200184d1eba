/*
 * Drains the reader into a StringBuilder in 8192-char chunks and never closes it.
 */
package io.presage;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads all of a reader's text.
 */
final class ge {
    static String a(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        int read;
        // Only -1 ends the loop; a zero-length read appends nothing.
        while ((read = reader.read(buffer)) != -1) {
            text.append(buffer, 0, read);
        }
        return text.toString();
    }
}
