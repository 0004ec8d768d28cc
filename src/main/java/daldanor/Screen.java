package daldanor;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * The device is looked up once, when the class is first used.
 */
public class Screen {

	// The screen the window goes fullscreen on.
	public static GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

}
