/*
 * Drives the program with a single-thread scheduler that runs a tick every 100 milliseconds from
 * construction on. Each tick reads the request flags the Window raises from its buttons, acts on
 * them against the ImageFinder, and clears them. It also queues the window's own refresh on the
 * Swing event thread.
 */
package daldanor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import tortadex.Window;

import teldara.IxeDialog;

import jallenor.ImageFinder;

public class Manager implements Runnable {

	private final ScheduledExecutorService scheduler;
	private final ScheduledFuture<?> scheduler_handle;
	
	private final Window window;
	private final ImageFinder image_finder;
	
	public Manager() {
		scheduler = Executors.newScheduledThreadPool(1);
		window = new Window(HardInfo.NAME);
		image_finder = new ImageFinder(window);

		IxeDialog.DialogWindow = window;
		
		scheduler_handle = scheduler.scheduleAtFixedRate(this, 0, 100, TimeUnit.MILLISECONDS); 
	}
	

	@Override
	public void run() {
		
		if (window.request_close) {
			scheduler_handle.cancel(true);
			System.exit(0);
		} else {
			// The window changes its Swing components here, so it is updated on the event thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				window.update();
			}});

			if (window.request_image_finder_run) {
				// Each run request starts the finder on a fresh thread, so the search does not
				// block the tick thread.
				Thread t = new Thread(image_finder);
				t.start();
				window.request_image_finder_run = false;
			}
			
			if (window.request_image_finder_cancel) {
				image_finder.cancel();
				window.request_image_finder_cancel = false;
			}
			
			if (window.request_image_finder_skip) {
				image_finder.skip();
				window.request_image_finder_skip = false;
			}
			
			// When the finder reports it has ended during a run, setting window.stop makes the
			// next update() call stop() on the event thread.
			if (image_finder.pick_terminated()) {
				if (window.run) {
					window.stop = true;					
				}
			}

		}
	}
}
