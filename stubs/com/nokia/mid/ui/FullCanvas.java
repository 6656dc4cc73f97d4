// Stand-in for Nokia UI's FullCanvas, which no registry serves: a canvas that fills the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		// Full-screen mode also hands the soft keys to keyPressed as raw key codes.
		setFullScreenMode(true);
	}
}
