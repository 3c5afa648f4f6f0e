// Stand-in for the Hytale server's event fired when a joining player is ready.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.server.core.universe.PlayerRef;

public class PlayerReadyEvent {

    private final PlayerRef player;

    public PlayerReadyEvent(PlayerRef player) {
        this.player = player;
    }

    public PlayerRef getPlayer() { return player; }
}
