/*
 * Provides a RoboSpice service that caches results as strings in files and runs requests on a
 * fixed pool of three threads.
 */
package com.beldario.appid1585.network;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

/**
 * Spice  Service for Json communication
 */
public class JsonSpiceService extends SpiceService {

    // ============================================================================================
    // METHODS
    // ============================================================================================

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        // Without at least one persister, the cache manager has nowhere to store or read request
        // results.
        CacheManager cacheManager = new CacheManager();

        // Init cache
        // @formatter:off
        cacheManager.addPersister(new InFileStringObjectPersister(application));
        // @formatter:on

        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // At most three requests execute at once; any further requests wait in the service's
        // queue.
        return 3;
    }
}
