package io.presage;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a resource keeping the first failure: a failure to close is added as suppressed to the
 * given cause, or thrown when there is none.
 */
final class fy {
    static void a(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closing) {
            cause.addSuppressed(closing);
        }
    }
}
