// Stand-in for the game-center service's settings (outside service, not rebuilt): the game's
// key and secret that the service starts with.
package com.talvetro.gamecenter;

public class DGCSettings {
    public final String key;
    public final String secret;

    public DGCSettings(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
