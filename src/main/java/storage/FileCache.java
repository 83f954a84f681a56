package storage;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Adds nothing over BaseDiskCache. All three arguments go straight to the superclass constructor.
 */
public class FileCache extends BaseDiskCache {
    public FileCache(File file, File file2, FileNameGenerator fileNameGenerator) {
        super(file, file2, fileNameGenerator);
    }
}
