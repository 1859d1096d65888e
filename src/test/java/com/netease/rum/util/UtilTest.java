/*
 * Tests Util's file helpers against a temporary folder under Robolectric. It covers writing and
 * reading strings, reading an int with a fallback, and copying files or directories either whole
 * or trimmed to a size limit. It also covers the option of moving the source on success.
 */
package com.netease.rum.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so files from one
     * test never show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void persistsRecordsInFiles() throws Exception {
        // The rum/records folder doesn't exist yet, so the first str2File call has to create the
        // missing directories.
        String dir = new File(folder.getRoot(), "rum/records").getPath();
        assertTrue(Util.str2File("{\"a\":1}", dir, "config"));
        // The three-argument form replaces the file, so only {"b":2} is left.
        assertTrue(Util.str2File("{\"b\":2}", dir, "config"));
        assertEquals("{\"b\":2}", Util.file2Str(dir, "config"));

        // With a fourth argument, true replaces and false appends: "one", then "two" appended
        // gives "onetwo", then "three" with true leaves "three".
        assertTrue(Util.str2File("one", dir, "log", true));
        assertTrue(Util.str2File("two", dir, "log", false));
        assertEquals("onetwo", Util.file2Str(dir, "log"));
        assertTrue(Util.str2File("three", dir, "log", true));
        assertEquals("three", Util.file2Str(dir, "log"));

        // Bad arguments and missing files.
        assertFalse(Util.str2File("", dir, "log"));
        // A missing file reads as "", not null.
        assertEquals("", Util.file2Str(dir, "none"));
        Util.str2File("42", dir, "count");
        // readFile takes a full path, unlike str2File and file2Str, and parses the content as an
        // int. It falls back to the default 7 when the text isn't a number ("three") or the file
        // is missing.
        assertEquals(42, Util.readFile(dir + "/count", 7));
        assertEquals(7, Util.readFile(dir + "/log", 7));
        assertEquals(7, Util.readFile(dir + "/none", 7));
    }

    @Test
    public void copiesWholeOrHeadAndTail() throws Exception {
        File src = folder.newFile("crash.log");
        // Each byte is i/7, so the content varies with position and a head or tail taken at the
        // wrong offset would not compare equal.
        byte[] data = new byte[10240];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i / 7);
        }
        Files.write(src.toPath(), data);
        File whole = new File(folder.getRoot(), "whole.log");
        // No limit and false copies every byte and keeps the source.
        assertTrue(Util.copy(src.getPath(), whole.getPath(), false));
        assertArrayEquals(data, Files.readAllBytes(whole.toPath()));

        // At or over the limit: the first sixth of the limit, then the tail, and the source is moved.
        File part = new File(folder.getRoot(), "part.log");
        // Worked: the limit is 6144, the head is 6144/6 = 1024 bytes, and the tail fills the
        // remaining 5120, taken from offset 10240 - 5120 = 5120.
        assertTrue(Util.copy(src.getPath(), part.getPath(), 6144, true));
        byte[] expected = new byte[6144];
        System.arraycopy(data, 0, expected, 0, 1024);
        System.arraycopy(data, 10240 - 5120, expected, 1024, 5120);
        assertArrayEquals(expected, Files.readAllBytes(part.toPath()));
        assertFalse(src.exists());

        // A directory is copied file by file; a missing source copies nothing.
        File dir = folder.newFolder("logs");
        Files.write(new File(dir, "a.log").toPath(), "a".getBytes());
        File dirCopy = new File(folder.getRoot(), "logs2");
        // The copy recreates the folder at logs2 with the same file names.
        assertTrue(Util.copy(dir.getPath(), dirCopy.getPath(), false));
        assertEquals(Arrays.asList("a.log"), Arrays.asList(dirCopy.list()));
        // The trimmed copy above moved src away, so this call has no source and returns false.
        assertFalse(Util.copy(src.getPath(), whole.getPath(), false));
    }

    @Test
    public void failedMoveKeepsTheSource() throws Exception {
        File src = folder.newFile("crash.log");
        Files.write(src.toPath(), "trace".getBytes());
        // The destination is a directory, so nothing can be written there.
        File taken = folder.newFolder("taken");
        // A move whose write fails returns false and must leave the source in place with its bytes
        // unchanged.
        assertFalse(Util.copy(src.getPath(), taken.getPath(), true));
        assertTrue(src.exists());
        assertEquals("trace", new String(Files.readAllBytes(src.toPath())));
    }
}
