package app.listener;

import callback.LoadCallback;

/**
 * Adds no members, so implementations need only what LoadCallback declares.
 */
public interface ImageListener extends LoadCallback {
}
