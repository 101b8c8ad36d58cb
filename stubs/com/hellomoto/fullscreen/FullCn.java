/*
 * Stand-in for a handset API that no registry serves: the full-screen Canvas of the
 * Motorola handsets. Splash extends it and uses only what Canvas already has
 * (setFullScreenMode, repaint, paint).
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
