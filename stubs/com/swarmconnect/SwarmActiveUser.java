// Stand-in for the Swarm SDK (com.swarmconnect), which no registry serves; a game's server is not rebuilt here.
// The user's cloud data is kept in memory.
package com.swarmconnect;

import java.util.HashMap;
import java.util.Map;

public class SwarmActiveUser {
    public interface GotCloudDataCB {
        void gotData(String data);
    }

    private final Map<String, String> cloudData = new HashMap<String, String>();

    public void saveCloudData(String key, String data) {
        cloudData.put(key, data);
    }

    /** Answers the value kept under key, or null. */
    public void getCloudData(String key, GotCloudDataCB callback) {
        callback.gotData(cloudData.get(key));
    }
}
