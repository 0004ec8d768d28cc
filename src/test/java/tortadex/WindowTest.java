/*
 * Exercises one shared Window and its menubar by clicking controls directly and checking that they
 * only raise request flags, while update applies fullscreen through Screen.device. The fullscreen
 * test expects the flag to start off and leaves it off again.
 */
package tortadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import daldanor.HardInfo;
import daldanor.Screen;

class WindowTest {

	static Window window;
	static Menubar menubar;

	@BeforeAll
	static void open() {
		window = new Window(HardInfo.NAME);
		menubar = (Menubar) window.getJMenuBar();
	}

	@AfterAll
	static void close() {
		window.dispose();
	}

	@Test
	void run_then_stop_raises_the_requests_and_toggles_the_button() {
		// doClick runs the listeners on this thread, so the flags can be checked straight after.
		window.btn_execute.doClick();
		assertTrue(window.request_image_finder_run);
		assertEquals("Stop", window.btn_execute.getText());
		assertFalse(window.btn_open_query.isEnabled());

		// The same button now stops the run, restoring its label and the open button.
		window.btn_execute.doClick();
		assertTrue(window.request_image_finder_cancel);
		assertEquals("Run", window.btn_execute.getText());
		assertTrue(window.btn_open_query.isEnabled());
	}

	@Test
	void fullscreen_item_enters_and_leaves_fullscreen_on_update() {
		menubar.item_fullscreen.doClick();
		assertTrue(HardInfo.FULLSCREEN);
		assertTrue(window.request_fullscreen);
		window.update();
		assertFalse(window.request_fullscreen);
		// update clears the request and makes this window the device's full-screen window.
		assertSame(window, Screen.device.getFullScreenWindow());

		menubar.item_fullscreen.doClick();
		window.update();
		assertFalse(HardInfo.FULLSCREEN);
		assertNull(Screen.device.getFullScreenWindow());
	}

	@Test
	void closing_the_window_and_quit_request_close() {
		// The window stays open and only the flag is set, since the close operation does nothing.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		assertTrue(window.request_close);

		// Cleared first, so the next assertion shows that the Quit item set it.
		window.request_close = false;
		menubar.item_quit.doClick();
		assertTrue(window.request_close);
	}

	@Test
	void append_to_output_adds_a_row() {
		File query = new File("query.png"), match = new File("match.png");
		window.append_to_output(query, match, 0.5);
		// Rows are appended, so the new one is last.
		int row = window.table_model.getRowCount() - 1;
		assertEquals(query, window.output.getModel().getValueAt(row, 0));
		assertEquals(match, window.output.getModel().getValueAt(row, 1));
		assertEquals(0.5, window.output.getModel().getValueAt(row, 2));
	}
}
