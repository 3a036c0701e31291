package app.archive;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public final class SiblingFiles {

    /**
     * For "a.zip.001" the base name is "a.zip", so every entry in the same folder starting with
     * "a.zip." matches. This includes the file itself.
     */
    public static File[] listSiblings(final File file) {
        // accepts every name in the same folder that starts with
        // this file's name without extension + "."
        final String filename = file.getName();
        final int lastIndex = filename.lastIndexOf(".");
        final String baseName =
                (lastIndex != -1) ? filename.substring(0, lastIndex) : filename;
        final File[] found = file.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(baseName + ".");
            }
        });
        // listFiles returns null when the folder can't be listed, and an empty array stands in for
        // that case.
        if (found == null) {
            return new File[0];
        } else {
            // Sorting by File order puts ".001" before ".002", as long as the numbers have the
            // same width.
            Arrays.sort(found);
            return found;
        }
    }
}
