package app.archive.model;

import java.io.File;

/**
 * What ArchiveOpener needs to open a zip archive.
 */
public class OpenParams {
    /** The archive's file; for a split archive the part that is opened first. */
    public File file;
    /** The archive is split into volumes (a.z01, a.z02 ... and a.zip as the last). */
    public boolean multiVolume;
    public final Options options = new Options();

    public static class Options {
        /** Number of the last volume, counted from 0 (the volume count minus one). */
        public int size;
    }
}
