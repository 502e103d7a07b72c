// Stand-in for the Swarm SDK (com.swarmconnect), which no registry serves; a game's server is not rebuilt here.
package com.swarmconnect.delegates;

import com.swarmconnect.SwarmActiveUser;

/** What Swarm tells about the user's login. */
public interface SwarmLoginListener {
    void loginStarted();

    void loginCanceled();

    void userLoggedIn(SwarmActiveUser user);

    void userLoggedOut();
}
