/*
 * Tests ArchiveOpener and LittleEndianReader on files written into a temporary folder that is new
 * for each test. Split parts named .001, .002, and so on are read back as one joined stream, while
 * a part opened on its own, or a multi-volume .zip, is read alone. The little-endian helpers are
 * checked on a fixed byte array, including input that is too short and a signature read that
 * fails.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.archive.exception.StreamException;
import app.archive.model.OpenParams;

public class ArchiveTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    File file(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Reads through a 3-byte buffer, so the six joined bytes of the split case take several reads.
     */
    static String read(OpenParams params) throws Exception {
        try (InputStream in = ArchiveOpener.openArchive(params)) {
            StringBuilder sb = new StringBuilder();
            byte[] buf = new byte[3];
            for (int n; (n = in.read(buf, 0, 3)) != -1; ) sb.append(new String(buf, 0, n));
            return sb.toString();
        }
    }

    /**
     * lastVolume is stored in options.size and only matters in the multiVolume case, where m.zip
     * with its two .z0N volumes is passed as 2.
     */
    static OpenParams params(File f, boolean multiVolume, int lastVolume) {
        OpenParams p = new OpenParams();
        p.file = f;
        p.multiVolume = multiVolume;
        p.options.size = lastVolume;
        return p;
    }

    @Test
    public void opensSplitPartsAsOneStreamAndOtherFilesAlone() throws Exception {
        // The parts are created out of order, so the result shows they are joined by their number.
        // a.zipx and b.zip.004 stay out of the six bytes.
        file("a.zip.002", "cde");
        File first = file("a.zip.001", "ab");
        file("a.zip.003", "f");
        file("a.zipx", "no");
        file("b.zip.004", "no");
        assertEquals("abcdef", read(params(first, false, 0)));
        // Opening a later part reads only that part, "cde", without going on to .003.
        assertEquals("cde", read(params(new File(dir.getRoot(), "a.zip.002"), false, 0)));
        // a multi-volume archive starts at its last volume, the .zip itself
        file("m.z01", "11");
        file("m.z02", "22");
        assertEquals("33", read(params(file("m.zip", "33"), true, 2)));
    }

    @Test
    public void readsLittleEndianValues() throws Exception {
        byte[] b = {0x34, 0x12, 0, (byte) 0x80, 1, 2, 3, 4, 5, 6, 7, 8};
        assertEquals(0x1234, LittleEndianReader.readShortLE(b, 0));
        assertEquals(0xffff, LittleEndianReader.readShortLE(new byte[]{-1, -1}, 0));
        // The bytes 34 12 00 80 give 0x80001234, which is a negative int compared exactly.
        assertEquals(0x80001234, LittleEndianReader.readIntLE(b, 0));
        LittleEndianReader r = new LittleEndianReader();
        assertEquals(0x0807060504030201L, r.readLongLE(b, 4));
        // fewer than 8 bytes left: the missing high bytes read as 0
        assertEquals(0x0807L, r.readLongLE(b, 10));
        // Only 6 bytes are available. The first signature takes 4, which leaves 2, and the second
        // read must throw StreamException.
        PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(b, 0, 6));
        assertEquals(0x80001234, r.readSignature(in));
        try {
            r.readSignature(in);
            fail();
        } catch (StreamException expected) {
        }
        // Bit 7 is the top bit of a byte: it is set in 0x80 and clear in 0x7f.
        assertTrue(ArchiveOpener.isBitSet((byte) 0x80, 7));
        assertFalse(ArchiveOpener.isBitSet((byte) 0x7f, 7));
    }
}
