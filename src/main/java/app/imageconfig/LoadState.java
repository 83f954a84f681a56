/*
 * Copies the task and disk executors out of an ImageConfig into private fields at construction.
 * Since build() fills any missing executor first, both are non-null for a config that came from
 * its Builder.
 */
package app.imageconfig;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the config's two executors plus a default one from DefaultConfigurationFactory.
 */
class LoadState {

    private Executor taskExecutor;
    private Executor diskExecutor;
    private Executor defaultExecutor;

    LoadState(ImageConfig configuration) {
        Collections.synchronizedMap(new HashMap<>());
        new WeakHashMap();
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.taskExecutor = configuration.taskExecutor;
        this.diskExecutor = configuration.diskExecutor;
        // Made anew for each LoadState, unlike the two executors taken from the config.
        defaultExecutor = DefaultConfigurationFactory.createTaskDistributor();
    }


}
