package tortadex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Base of the windows polled by the Manager: user actions only raise request flags.
 */
public abstract class Frame extends JFrame {

	/**
	 * Volatile because the close listener writes it on the event thread while the Manager polls
	 * it.
	 */
	public volatile boolean request_close = false;
	public boolean request_fullscreen = false;

	public Frame(String title) {
		super(title);

		this.setSize(800, 600);
		// Centred after the size is set, since centring uses the current size.
		this.setLocationRelativeTo(null);
		// Closing only raises the flag; the Manager exits on its next tick.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				request_close = true;
			}
		});
	}

	/**
	 * Called on each Manager tick.
	 */
	public abstract void update();
}
