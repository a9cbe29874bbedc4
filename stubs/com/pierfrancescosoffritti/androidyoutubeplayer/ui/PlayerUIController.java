// Stand-in for the embedded player library (8.x API): PlayerUIController, the controls of the
// player view's own UI.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public interface PlayerUIController {

    void showFullscreenButton(boolean show);
}
