package storage;

import naming.FileNameGenerator;

import java.io.File;

/**
 * Adds nothing over BaseCache. All three arguments go straight to the superclass constructor.
 */
public class FileCache extends BaseCache {
    public FileCache(File file, File file2, FileNameGenerator fileNameGenerator) {
        super(file, file2, fileNameGenerator);
    }
}
