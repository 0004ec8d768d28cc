/*
 * Drives ImageFinder end to end through one real Window: each test writes small PNG files into a
 * temporary folder, sets the query and search lists on the window, calls run on the test thread
 * and then reads the result table. Results are handed to the event thread, so every read comes
 * after a flush of the event queue. The match mode, channel and orientation options are shared by
 * all tests and reset before each one, and seeded noise images with mirrored, turned, doubled or
 * one-bit variants give known expected fitness values.
 */
package jallenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tortadex.RowData;
import tortadex.Window;

class ImageFinderTest {

	/**
	 * Built once for the whole class, so option changes would carry over between tests if options
	 * did not reset them.
	 */
	static Window window;

	@TempDir
	File dir;

	BufferedImage image = noise(8, 8, 0);

	@BeforeAll
	static void open() {
		window = new Window("test");
	}

	@AfterAll
	static void close() {
		window.dispose();
	}

	@BeforeEach
	void options() {
		window.btn_exact_match.setSelected(true);
		window.red.setSelected(true);
		window.green.setSelected(true);
		window.blue.setSelected(true);
		window.alpha.setSelected(false);
		window.orientation_hflip.setSelected(false);
		window.orientation_vflip.setSelected(false);
		window.orientation_quarter_rot.setSelected(false);
	}

	/**
	 * The same seed always gives the same pixels; each pixel is a random 24-bit RGB value below
	 * 0x1000000.
	 */
	static BufferedImage noise(int width, int height, long seed) {
		Random random = new Random(seed);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, random.nextInt(0x1000000));
		return img;
	}

	/*
	 * Copy of a square image: 0 mirrored, 1 quarter turned, 2 doubled in size, 3 blue changed by one.
	 */
	static BufferedImage copy(BufferedImage src, int kind) {
		// For kind 2, m is 2n and each source pixel fills a 2x2 block through x/2 and y/2; kind 3
		// XORs the lowest bit, so a blue of 0x56 becomes 0x57 while red and green stay.
		int n = src.getWidth(), m = kind == 2 ? 2 * n : n;
		BufferedImage img = new BufferedImage(m, m, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m; x++)
			for (int y = 0; y < m; y++)
				img.setRGB(x, y, kind == 0 ? src.getRGB(n - 1 - x, y)
						: kind == 1 ? src.getRGB(y, n - 1 - x)
						: kind == 2 ? src.getRGB(x / 2, y / 2)
						: src.getRGB(x, y) ^ 1);
		return img;
	}

	File write(String name, BufferedImage img) throws IOException {
		File file = new File(dir, name);
		// Creates subfolders for names such as q/a.png, which keeps query and search files in
		// separate folders.
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
		return file;
	}

	// Results reach the table on the event thread, so it is flushed before they are read.
	static void flush() {
		try {
			// Waiting on an empty task returns only after every task queued before it has run.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	ArrayList<RowData> search(File query, File... searches) {
		// Slot 0 holds the queries and slot 1 the search paths; folders are accepted as well as
		// single files.
		window.files[0] = new File[]{query};
		window.files[1] = searches;
		new ImageFinder(window).run();
		flush();
		return window.table_ref();
	}

	double best(File query, File... searches) {
		ArrayList<RowData> rows = search(query, searches);
		// Zero when no row was produced.
		return rows.isEmpty() ? 0 : rows.get(0).fitness;
	}

	@Test
	void exact_finds_the_copy_and_never_the_query_itself() throws IOException {
		File query = write("q/a.png", image);
		File twin = write("s/twin.png", image);
		write("s/other.png", noise(8, 8, 1));

		// The query folder is searched too, yet the single row shows that the query is not matched
		// with itself and that the seed 1 noise image is not matched.
		ArrayList<RowData> rows = search(query.getParentFile(), query.getParentFile(), twin.getParentFile());
		assertEquals(1, rows.size());
		assertEquals(query, rows.get(0).query);
		assertEquals(twin, rows.get(0).match);
		assertEquals(1.0, rows.get(0).fitness);
	}

	@Test
	void the_table_rows_change_only_on_the_event_thread() throws Exception {
		File query = write("a.png", image);
		File twin = write("twin.png", image);
		ArrayList<RowData> before = new ArrayList<RowData>(window.table_ref());

		// The latch holds the event thread, so anything the finder posts waits behind it and the
		// table cannot change while run's effect is being observed.
		final CountDownLatch busy = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			try { busy.await(); } catch (InterruptedException e) {}
		}});
		window.files[0] = new File[]{query};
		window.files[1] = new File[]{twin};
		new ImageFinder(window).run();
		ArrayList<RowData> during = new ArrayList<RowData>(window.table_ref());
		// The event thread is freed only after the snapshot is taken.
		busy.countDown();
		assertEquals(before, during);

		flush();
		assertEquals(1, window.table_ref().size());
		assertEquals(twin, window.table_ref().get(0).match);
	}

	@Test
	void orientations_are_tried_only_when_ticked() throws IOException {
		File query = write("a.png", image);
		File mirrored = write("mirrored.png", copy(image, 0));
		File turned = write("turned.png", copy(image, 1));

		// A mirror image falls short of 1 until horizontal flips are tried.
		assertTrue(best(query, mirrored) < 1);
		window.orientation_hflip.setSelected(true);
		assertEquals(1.0, best(query, mirrored));

		// Both flips make a half turn, not a quarter one.
		window.orientation_vflip.setSelected(true);
		assertTrue(best(query, turned) < 1);
		window.orientation_quarter_rot.setSelected(true);
		assertEquals(1.0, best(query, turned));
	}

	@Test
	void match_modes_compare_sizes_as_they_say() throws IOException {
		File query = write("a.png", image);
		File changed = write("changed.png", copy(image, 3));
		File doubled = write("doubled.png", copy(image, 2));

		// One blue bit differs, so similarity lands just under 1; the doubled image scores 0 here
		// because its size differs, while stretch mode scales it and matches it fully.
		window.btn_similarity_match.setSelected(true);
		double fitness = best(query, changed);
		assertTrue(fitness > 0.99 && fitness < 1, "fitness " + fitness);
		assertEquals(0, best(query, doubled));

		window.btn_stretch_match.setSelected(true);
		assertEquals(1.0, best(query, doubled));
	}

	@Test
	void only_ticked_channels_are_compared() throws IOException {
		File query = write("a.png", image);
		File other_blue = write("blue.png", copy(image, 3));

		// Exact matching rejects the one-bit blue change until blue is left out of the comparison.
		assertEquals(0, best(query, other_blue));
		window.blue.setSelected(false);
		assertEquals(1.0, best(query, other_blue));
	}

	@Test
	void run_ends_on_no_files_waits_on_no_channel_and_skips_non_images() throws IOException {
		ImageFinder finder = new ImageFinder(window);
		window.files[0] = null;
		window.files[1] = null;
		finder.run();
		// Null lists end the run at once; the termination flag reads true once and is cleared by
		// that read.
		assertTrue(finder.pick_terminated());
		assertFalse(finder.pick_terminated());

		File query = write("q/a.png", image);
		write("s/twin.png", image);
		Files.writeString(new File(dir, "q/notes.png").toPath(), "not an image");
		Files.writeString(new File(dir, "s/notes.txt").toPath(), "not an image");

		// With every channel off, run returns without reporting termination and adds no row, even
		// though there are files to compare.
		window.red.setSelected(false);
		window.green.setSelected(false);
		window.blue.setSelected(false);
		window.files[0] = new File[]{query.getParentFile()};
		window.files[1] = new File[]{new File(dir, "s")};
		finder.run();
		flush();
		assertFalse(finder.pick_terminated());
		assertTrue(window.table_ref().isEmpty());

		window.red.setSelected(true);
		// With red back on, notes.png in the query folder and notes.txt in the search folder are
		// skipped, leaving only a.png.
		ArrayList<RowData> rows = search(query.getParentFile(), new File(dir, "s"));
		assertEquals(1, rows.size());
		assertEquals(query, rows.get(0).query);

		// A file that fails to read, as a query or a search, is passed over and the run still ends.
		byte[] png = Files.readAllBytes(query.toPath());
		File broken = new File(dir, "broken.png");
		// Half of a valid PNG, so reading it fails.
		Files.write(broken.toPath(), Arrays.copyOf(png, png.length / 2));
		window.files[0] = new File[]{broken, query};
		window.files[1] = new File[]{broken, new File(dir, "s")};
		finder.run();
		flush();
		assertTrue(finder.pick_terminated());
		assertEquals(1, window.table_ref().size());
		assertEquals(query, window.table_ref().get(0).query);
	}
}
