// Stand-in for the game-center service's player (outside service, not rebuilt): a local guest.
package com.talvetro.gamecenter.resource;

public class Player {
    public final String name;

    public Player(String name) {
        this.name = name;
    }
}
