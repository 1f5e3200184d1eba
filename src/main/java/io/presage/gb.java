/*
 * Reads and writes whole files as text or raw bytes. The UTF-8 overloads pass their work to fz.a.
 * The charset-aware read opens a FileInputStream, wraps it in an InputStreamReader and gives the
 * reader to ge.a for the text. Both the read and the byte write hand their stream to fy.a, along
 * with any failure or null, before returning or rethrowing. Every failure is rethrown through
 * sneakyThrow, so the read method can surface IOException without declaring it.
 */
package io.presage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class gb extends ga {
    public static String a(File file) {
        return fz.a(file, StandardCharsets.UTF_8);
    }

    public static void a(File file, String text) throws IOException {
        fz.a(file, text, StandardCharsets.UTF_8);
    }


    /**
     * No throws clause is declared, yet a missing file or read error still reaches the caller,
     * unchanged and unchecked, through sneakyThrow.
     */
    public static final String a(File file, Charset charset) {
        try {
            InputStream input = new FileInputStream(file);
            Reader reader = new InputStreamReader(input, charset);
            String text;
            try {
                text = ge.a(reader);
            } catch (Throwable cause) {
                // The failure and the reader go to fy.a first; the original throwable is then
                // rethrown, so the caller sees the real cause.
                fy.a(reader, cause);
                throw cause;
            }
            // On success fy.a receives null in place of a cause.
            fy.a(reader, null);
            return text;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    public static final void a(File file, String text, Charset charset) throws IOException {
        // The whole string is encoded up front, so the byte count depends on the charset: "é"
        // becomes two bytes in UTF-8 but one in ISO-8859-1.
        byte[] bytes = text.getBytes(charset);

        fz.a(file, bytes);
    }



    public static final void a(File file, byte[] bytes) throws IOException {
        try {
            // FileOutputStream opened this way truncates an existing file, so the bytes replace
            // the old contents rather than appending.
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(bytes);
            } catch (Throwable cause) {
                fy.a(outputStream, cause);
                throw cause;
            }
            fy.a(outputStream, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast is never checked at runtime and the original throwable
        // propagates as is; callers write throw sneakyThrow(...) so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
