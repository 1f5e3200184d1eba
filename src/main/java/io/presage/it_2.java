package io.presage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset of gb's text calls.
 */
final class it_2 {
    static final Charset a = StandardCharsets.UTF_8;
}
