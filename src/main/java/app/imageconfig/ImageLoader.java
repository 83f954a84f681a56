package app.imageconfig;

import callbacks.AdapterCallback;

/**
 * The app's one loader. Each init replaces the LoadState with one made from the given config.
 */
public class ImageLoader implements AdapterCallback {

    private static final ImageLoader instance = new ImageLoader();

    private LoadState loadState;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(ImageConfig configuration) {
        loadState = new LoadState(configuration);
    }
}
