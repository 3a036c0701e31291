/*
 * Opens an archive for reading, choosing the reader from the file name. A name ending in
 * ".zip.001" becomes a split zip read through one stream chained over the file and its numbered
 * siblings. Any other file is opened read-only as a random-access archive, and its volume fields
 * come from the open parameters. The archive comes back ready to read, and the caller owns the
 * open file handle it holds.
 */
package app.archive;

import app.archive.io.Archive;
import app.archive.io.MultiVolumeStream;
import app.archive.io.RandomAccessArchive;
import app.archive.io.SplitZipArchive;

import app.archive.model.OpenParams;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class ArchiveOpener {


    /**
     * The shift binds tighter than the AND, so this tests (1L << position) & b. For b = 0x05 and
     * position 2, 4 & 5 = 4, which gives true. A negative byte is sign-extended, so positions 8 to
     * 63 also report set.
     */
    public static boolean isBitSet(final byte b, final int position) {
        return (1L << position & b) != 0L;
    }

    //打开文件进行压缩流读取
    public static Archive openArchive(OpenParams params)
            throws IOException {

        // For "data.zip.001", the siblings "data.zip.001", "data.zip.002", and so on are listed in
        // sorted order and read as one continuous stream.
        if (params.file.getName().endsWith(".zip.001")) {
            final SplitZipArchive splitZipArchive = new SplitZipArchive();

            // 列举所有的.001 .002等文件
            final File[] files = SiblingFiles.listSiblings(params.file);

            splitZipArchive.stream = new MultiVolumeStream(params.file, files);

            return splitZipArchive;
        }

        final File file = params.file;
        final boolean multiVolume = params.multiVolume;
        final int size = params.options.size;
        final RandomAccessArchive archive = new RandomAccessArchive();
        // In multi-volume mode reading starts at the last volume, numbered by options.size.
        // Otherwise it starts at 0.
        archive.currentVolume = 0;
        archive.singleByteBuffer = new byte[1];
        archive.randomAccessFile = new RandomAccessFile(file, "r");
        archive.file = file;
        archive.multiVolume = multiVolume;
        archive.lastVolume = size;
        if (multiVolume) {
            archive.currentVolume = size;
        }
        return archive;
    }
}
