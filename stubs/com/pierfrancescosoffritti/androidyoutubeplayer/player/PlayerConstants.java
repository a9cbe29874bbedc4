// Stand-in for the embedded player library (8.x API): PlayerConstants, holding the player
// states the app reads.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public final class PlayerConstants {

    private PlayerConstants() {
    }

    public enum PlayerState {
        UNSTARTED, ENDED, PLAYING, PAUSED
    }
}
