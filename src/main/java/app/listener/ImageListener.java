package app.listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Adds no members, so implementations need only what ImageLoadingListener declares.
 */
public interface ImageListener extends ImageLoadingListener {
}
