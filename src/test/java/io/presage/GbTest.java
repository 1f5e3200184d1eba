/*
 * Expects that writing a shorter text over a longer one with gb.a leaves exactly the shorter
 * text's UTF-8 bytes in the file, and that reading it back with gb.a returns it intact, accented
 * letters included.
 */
package io.presage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GbTest {

    @Rule
    public TemporaryFolder cartella = new TemporaryFolder();

    @Test
    public void scriveIlTestoInUtf8ERileggeLo() throws Exception {
        File file = cartella.newFile();
        gb.a(file, "un testo più lungo da sostituire");
        gb.a(file, "città è già");

        assertArrayEquals("città è già".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        assertEquals("città è già", gb.a(file));
    }
}
