// Stand-in for the game-center service's callbacks (outside service, not rebuilt): each does
// nothing unless the game overrides it.
package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;

public class DGCDelegate {
    public void onSinaStatusUpdated() {
    }

    public void onSinaStatusUpdateFailed(String msg) {
    }

    public void onUserLoggedIn(Player user) {
    }
}
