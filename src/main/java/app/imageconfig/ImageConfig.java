/*
 * Assembles an image-loading configuration from the Universal Image Loader library. A Builder
 * collects optional parts, and build() fills each missing part with a default from
 * DefaultConfigurationFactory before handing the builder to the private constructor. The
 * constructor keeps the task executor, the disk executor and the image downloader as
 * package-visible fields, which LoadState copies, and it applies the builder's logging flag.
 * Because defaults are filled first, those three fields are set in any instance that build()
 * returns.
 */
package app.imageconfig;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.concurrent.Executor;

public final class ImageConfig {

    /**
     * Either the executor already in the builder or the default that applyDefaults made for it.
     */
    final Executor taskExecutor;
    /**
     * Separate from taskExecutor: when neither is given, each gets its own instance from
     * createExecutor.
     */
    final Executor diskExecutor;

    /**
     * Holds the builder's ImageDownloader, by default the one createImageDownloader makes from the
     * application context.
     */
    final ImageDownloader diskCache;


    /**
     * Reached only from build(), after applyDefaults(), so the builder fields read here already
     * hold their defaults.
     */
    private ImageConfig(Builder builder) {
        builder.context.getResources();
        int threadPoolSize = builder.threadPoolSize;
        int threadPriority  = builder.threadPriority;
        int tasksLimit = builder.tasksLimit;
        int diskCacheLimit = builder.diskCacheLimit;
        BitmapDisplayer displayer = builder.displayer;
        taskExecutor = builder.taskExecutorCustom;
        diskExecutor = builder.diskExecutorCustom;
        int threadPoolSizeForCached = builder.threadPoolSizeForCached;
        int threadPoolSizeForDisk = builder.threadPoolSizeForDisk;
        QueueProcessingType tasksProcessingOrder = builder.tasksProcessingOrder;
        DiskCache diskCacheGenerator = builder.diskCacheGenerator;
        MemoryCache memoryCache  = builder.memoryCache;
        DisplayImageOptions imageDecoder = builder.imageDecoder;
        diskCache = builder.imageDownloader;
        ImageDecoder diskCacheImpl = builder.diskCacheImpl;


        boolean taskExecutorSet = builder.taskExecutorSet;
        boolean diskExecutorSet = builder.diskExecutorSet;

        // Logging is switched through the static L, so the flag reaches beyond this instance.
        L.writeLogs(builder.loggingEnabled);
    }


    /**
     * Holds each setting until build(). Null parts are replaced in applyDefaults, while
     * memoryCacheSize, diskCacheSize and diskCacheFileCount go to the factory as given.
     */
    public static class Builder {

        private Context context;
        private int threadPoolSize = 0;
        private int threadPriority = 0;
        private int tasksLimit = 0 ;
        private int diskCacheLimit = 0;
        private BitmapDisplayer displayer = null;
        private ImageDecoder diskCacheImpl;
        private Executor taskExecutorCustom = null;
        private Executor diskExecutorCustom = null;
        private boolean taskExecutorSet = false;
        private boolean diskExecutorSet = false;
        /**
         * These two values and tasksProcessingOrder are the three arguments of each default
         * createExecutor call, 3, 3 and FIFO unless changed.
         */
        private int threadPoolSizeForCached = 3;
        private int threadPoolSizeForDisk = 3;
        /**
         * When true, applyDefaults wraps whichever memory cache was chosen in a
         * FuzzyKeyMemoryCache.
         */
        private boolean memoryCacheLimited = false;

        public static final QueueProcessingType DEFAULT_PROCESSING_ORDER = QueueProcessingType.FIFO;


        private QueueProcessingType tasksProcessingOrder = DEFAULT_PROCESSING_ORDER;
        private int memoryCacheSize = 0;
        private long diskCacheSize = 0;
        private int diskCacheFileCount = 0;

        private MemoryCache memoryCache = null;
        private DiskCache diskCacheGenerator = null;
        private FileNameGenerator fileNameGenerator = null;
        private ImageDownloader imageDownloader = null;
        private DisplayImageOptions imageDecoder = null;
        /**
         * Used twice: passed to L.writeLogs in the constructor and to the default image decoder in
         * applyDefaults.
         */
        private boolean loggingEnabled = false;

        /**
         * Keeps the application context, not the one given, so a builder made from an activity
         * does not hold that activity; a null context throws NullPointerException here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }


        /**
         * Left null, this becomes DisplayImageOptions.createSimple() in applyDefaults.
         */
        public Builder setImageDecoder(DisplayImageOptions imageDecoder) {
            this.imageDecoder = imageDecoder;
            return this;
        }


        /** Fills every setting that was not given with its default. */
        private void applyDefaults() {
            // A non-null executor here was not made by applyDefaults, so the flag records it as
            // supplied; a second build() on the same builder finds the first build's executor and
            // marks it as supplied too.
            if (taskExecutorCustom == null) {
                taskExecutorCustom = DefaultConfigurationFactory.createExecutor(threadPoolSizeForCached, threadPoolSizeForDisk, tasksProcessingOrder);
            } else {
                taskExecutorSet = true;
            }
            if (diskExecutorCustom == null) {
                diskExecutorCustom = DefaultConfigurationFactory.createExecutor(threadPoolSizeForCached, threadPoolSizeForDisk, tasksProcessingOrder);
            } else {
                diskExecutorSet = true;
            }
            // A file name generator only matters for the default disk cache, so it is made only
            // when no disk cache was given.
            if (diskCacheGenerator == null) {
                if (fileNameGenerator == null) {
                    fileNameGenerator = DefaultConfigurationFactory.createFileNameGenerator();
                }
                diskCacheGenerator = DefaultConfigurationFactory.createDiskCache(context, fileNameGenerator, diskCacheSize, diskCacheFileCount);
            }
            if (memoryCache == null) {
                memoryCache = DefaultConfigurationFactory.createMemoryCache(context, memoryCacheSize);
            }
            // Runs after the default step, so a given cache and a default one are wrapped the same
            // way.
            if (memoryCacheLimited) {
                memoryCache = new FuzzyKeyMemoryCache(memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
            }
            if (imageDownloader == null) {
                imageDownloader = DefaultConfigurationFactory.createImageDownloader(context);
            }
            // diskCacheImpl holds the ImageDecoder; its default depends on loggingEnabled as it
            // stands when build() runs.
            if (diskCacheImpl == null) {
                diskCacheImpl = DefaultConfigurationFactory.createImageDecoder(loggingEnabled);
            }
            if (imageDecoder == null) {
                imageDecoder = DisplayImageOptions.createSimple();
            }

        }

        /**
         * Defaults must come first, since the constructor reads the builder's fields exactly as
         * they are at that moment.
         */
        public ImageConfig build() {
            applyDefaults();
            return new ImageConfig(this);
        }

        /**
         * Replaces any earlier cache. A non-zero memoryCacheSize is reported through L.e, but the
         * given cache is still taken, and applyDefaults then never builds one from that size.
         */
        public Builder setMemoryCache(MemoryCache memoryCache) {
            if (memoryCacheSize != 0)
                L.e("memoryCache() and memoryCacheSize() calls overlap each other");
            this.memoryCache = memoryCache;
            return this;
        }

    }
}
