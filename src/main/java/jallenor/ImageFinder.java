package jallenor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import tortadex.RowData;
import tortadex.Window;

import teldara.IxeColor;
import teldara.IxeMath;

/**
 * Runs on a worker thread; table updates are handed to the Swing event thread through invokeLater.
 */
public class ImageFinder implements Runnable {

	/* State properties */
	volatile boolean cancel;
	/**
	 * Set from the UI to abandon the current query; once the scan breaks it is turned into a full
	 * cancel.
	 */
	volatile boolean skip;
	volatile boolean terminated = false;

	/* Input variables */
	public  ArrayList<File> queries  = new ArrayList<File>();
	public  ArrayList<File> searches = new ArrayList<File>();

	Window window;

	// Output results, used to display matches.
	public ArrayList<RowData> out;
	public int search_index;

	// Used channels
	boolean[] allowed_chan   = new boolean[4];
	int chan_nb;
	int[] allowed_chan_index;

	// Match type: 0 exact, 1 similarity, 2 stretched
	int match_type;

	// Flips
	boolean flip_v, flip_h;

	// Rotations
	boolean quarter_rot;

	/*
	 * The output list is shared with the window's result table.
	 */
	public ImageFinder(Window window) {
		this.window = window;
		out = window.table_ref();
	}

	public void cancel() {
		cancel = true;
	}

	/**
	 * Reports termination once, then resets it, so a poller sees each finished run exactly once.
	 */
	public boolean pick_terminated() {
		if (terminated) {
			terminated = false;
			return true;
		}
		return false;
	}

	public void run() {
		set();

		// With no channel selected every fitness would divide by zero, so the run stops before
		// clearing state.
		if (chan_nb < 1) {
			return;
		}

		search_index = 0;
		cancel = false;
		skip = false;
		terminated = false;

		ArrayList<File> new_queries = new ArrayList<File>();

		/*
		 * The search list is expanded into its final files only once,
		 * during the first query.
		 */
		boolean first_search = true;

		// The best match fitness, reinitialized each time
		ArrayList<File> best_matches = new ArrayList<File>();
		// Only matches strictly above zero are recorded, so a query with no positive fitness adds
		// no result row.
		double best_match;

		// Breadth-first walk: directories found in this pass are queued in new_queries for the
		// next pass.
		while (!queries.isEmpty()) {
			for (File query : queries) {
				if(query == null) continue;

				// listFiles is called twice; the null check guards unreadable directories.
				if(query.isDirectory() && query.listFiles() != null) {
					new_queries.addAll(Arrays.asList(query.listFiles()));
				} else
				if(query.isFile()) {

					BufferedImage img_ref = null;
					// A file that fails to read is passed over, like a file that is not an image.
					try { img_ref = ImageIO.read(query); } catch (IOException e) { continue; }
					if ( img_ref == null ) continue;
					float[][][] w1 = img_to_array( img_ref );

					// Placeholder row showing progress for the current query; it is replaced by
					// the final rows once scanning ends.
					final RowData row_progress = new RowData(query, null, 0.);
					// The output list is the table's, so it is only changed on the event thread.
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						out.add(row_progress);
						window.out();
					}});

					// Re-set best match fitness
					best_match = 0.; best_matches.clear();

					// The search tree is walked only once; later queries reuse the flat file list
					// built here.
					if (first_search) {
						ArrayList<File> final_search = new ArrayList<File>();
						ArrayList<File> new_search   = new ArrayList<File>();

						/*
						 * Search expansion. In case the user specified a folder hierarchy as a search bank, here
						 *    is an heterogeneous subdivision in order to get all the final files.
						 *    The results is stored in final_search.
						 */

						while (!searches.isEmpty()) {
							for (File search : searches ) {
								if(search == null) continue;

								if(search.isDirectory() && search.listFiles() != null) {
									new_search.addAll(Arrays.asList(search.listFiles()));
								} else if(search.isFile()) {

									// Add file
									final_search.add(search);
									// Visited and total are equal while the list is still being
									// discovered.
									window.visited_files = final_search.size();
									window.total_files   = final_search.size();

									// Excluded files
									if ( query.getAbsolutePath().equalsIgnoreCase(search.getAbsolutePath()) ) continue;

									BufferedImage img_search = null;
									try { img_search = ImageIO.read(search); } catch (IOException e) { continue; }
									if ( img_search == null ) continue;
									float[][][] w2 = img_to_array( img_search );

									// Passing the current best lets the matcher stop early once it
									// cannot beat it.
									double match = match(match_type, w1, w2, best_match);

									if(match > best_match) {
										best_match = match;
										best_matches.clear();
										best_matches.add(search);
										row_progress.match = search;
										row_progress.fitness = best_match;
										SwingUtilities.invokeLater(new Runnable() { public void run() {
											window.out();
										}});
									} else if(match > 0 && match == best_match) {
										best_matches.add(search);
									}
								}

								// Breaking out while expanding leaves final_search partial, so the
								// run is ended rather than continued.
								if (cancel || skip) {
									cancel = true;
									break;
								}
							}
							if (cancel || skip) {
								cancel = true;
								break;
							}

							// Swapping the lists reuses the old one as the next buffer instead of
							// allocating.
							ArrayList<File> temp = searches;
							searches = new_search;
							new_search = temp;
							new_search.clear();
						}

						// Be ready next time for no new file expansion
						searches = final_search;
						first_search = false;
					} else {

						/*
						 * Simple scan of the list of searches for the best matches.
						 */
						for (int i = 0; i < searches.size(); i++) {
							File search = searches.get(i);
							// Progress counter read by the window; total_files was fixed during
							// expansion.
							window.visited_files = i + 1;

							if ( query.getAbsolutePath().equalsIgnoreCase(search.getAbsolutePath()) ) continue;

							BufferedImage img_search = null;
							try { img_search = ImageIO.read(search); } catch (IOException e) { continue; }
							if ( img_search == null ) continue;
							float[][][] w2 = img_to_array( img_search );

							double match = match(match_type, w1, w2, best_match);

							if(match > best_match) {
								best_match = match;
								best_matches.clear();
								best_matches.add(search);
								row_progress.match = search;
								row_progress.fitness = best_match;
								SwingUtilities.invokeLater(new Runnable() { public void run() {
									window.out();
								}});
							} else if(match > 0 && match == best_match) {
								best_matches.add(search);
							}
							// A skip here only abandons this query; skip is reset below and the
							// next query continues.
							if (cancel || skip) break;
						}
					}

					skip = false;
					final ArrayList<RowData> rows = new ArrayList<RowData>();

					if ( !best_matches.isEmpty()) {
						for( File file : best_matches )
							rows.add(new RowData(query, file, best_match));
					}
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						// Removing the placeholder before adding results keeps one row per query match
						// in the table.
						out.remove(row_progress);
						out.addAll(rows);
						window.out();
					}});
				}

				// Stops the remaining queries of this pass; the outer loop then stops too.
				if ( cancel ) break;
			}

			/* Move on to the expanded list of queries. */
			ArrayList<File> temp = queries;
			queries = new_queries;
			new_queries = temp;
			new_queries.clear();

			if ( cancel ) break;
		}

		terminated = true;
	}


	/*
	 * Function prototype being matched. Each specialized function must return a
	 * value between 0.0 and 1.0, respectively representing no match and identical image.
	 * Note that the function must be renewed in order to be consistent with all the matches
	 * if the output range is modified.
	 */
	private double match( int type, float[][][] w1, float[][][] w2, double min_fitness ) {
		// Slot 0 is the plain comparison; slots 1 to 5 are only filled for enabled orientations
		// and stay 0 otherwise.
		double[] fitness = new double[6];
		switch (type) {
		case 0:
			fitness[0] = _match_identical(w1, w2, min_fitness);
			if( flip_h           ) fitness[1] = _match_identical( w1, w2, min_fitness, false, 1, true, 0, false );
			if( flip_v           ) fitness[2] = _match_identical( w1, w2, min_fitness, false, 0, false, 1, true  );
			// A half turn equals flipping both axes, so it is tested whenever quarter turns are
			// enabled.
			if( flip_h && flip_v 
				|| quarter_rot   ) fitness[3] = _match_identical( w1, w2, min_fitness, false, 1, true, 1, true  );
			if( quarter_rot      ) {
				// The two inverted-axis variants cover the quarter turns in each direction; they
				// return 0 for non-square searches.
				fitness[4] = _match_identical( w1, w2, min_fitness, true, 0, false, 1, true  );
				fitness[5] = _match_identical( w1, w2, min_fitness, true, 1,  true, 0, false );
			}
			break;
		
		case 1:
			fitness[0] = _match_similarity(w1, w2, min_fitness);
			if( flip_h           ) fitness[1] = _match_similarity( w1, w2, min_fitness, false, 1, true, 0, false );
			if( flip_v           ) fitness[2] = _match_similarity( w1, w2, min_fitness, false, 0, false, 1, true  );
			if( flip_h && flip_v 
				|| quarter_rot   ) fitness[3] = _match_similarity( w1, w2, min_fitness, false, 1, true, 1, true  );
			if( quarter_rot      ) {
				fitness[4] = _match_similarity( w1, w2, min_fitness, true, 0, false, 1, true  );
				fitness[5] = _match_similarity( w1, w2, min_fitness, true, 1,  true, 0, false );
			}
			break;
		
		case 2:
			fitness[0] = _match_scaled( w1, w2, min_fitness );
			if( flip_h           ) fitness[1] = _match_scaled( w1, w2, min_fitness, false, 1, true, 0, false );
			if( flip_v           ) fitness[2] = _match_scaled( w1, w2, min_fitness, false, 0, false, 1, true  );
			if( flip_h && flip_v 
				|| quarter_rot   ) fitness[3] = _match_scaled( w1, w2, min_fitness, false, 1, true, 1, true  );
			if( quarter_rot      ) {
				fitness[4] = _match_scaled( w1, w2, min_fitness, true, 0, false, 1, true  );
				fitness[5] = _match_scaled( w1, w2, min_fitness, true, 1,  true, 0, false );
			}
			break;
		
		default: break;
		}
		// The best orientation wins; an unknown match type yields 0.
		return IxeMath.max(fitness);
	}

	/**
	 * Reads all options from the window at the start of each run, so changes during a run have no
	 * effect.
	 */
	private void set() {
		queries.clear();
		searches.clear();
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			out.clear();
		}});

		if(window.files[0] != null)
			queries.addAll( Arrays.asList(window.files[0]) );
		if(window.files[1] != null)
			searches.addAll( Arrays.asList(window.files[1]) );

		// Set the match type
		match_type = -1;

		// If several buttons report selected, the last one checked wins; if none, matching always
		// returns 0.
		if(window.btn_exact_match.isSelected())      match_type = 0;
		if(window.btn_similarity_match.isSelected()) match_type = 1;
		if(window.btn_stretch_match.isSelected())    match_type = 2;

		// Flips
		flip_h = window.orientation_hflip.isSelected();
		flip_v = window.orientation_vflip.isSelected();
		quarter_rot = window.orientation_quarter_rot.isSelected();

		// Channels
		allowed_chan[0] = window.blue.isSelected();
		allowed_chan[1] = window.green.isSelected();
		allowed_chan[2] = window.red.isSelected();
		allowed_chan[3] = window.alpha.isSelected();

		chan_nb = (allowed_chan[0] ? 1 : 0)
				+ (allowed_chan[1] ? 1 : 0)
				+ (allowed_chan[2] ? 1 : 0)
				+ (allowed_chan[3] ? 1 : 0);

		// Maps compact channel slots to ARGB byte indices, e.g. red and alpha selected gives {2,
		// 3}.
		allowed_chan_index = new int[chan_nb];
		int it = 0;
		for(int i = 0; i < allowed_chan.length; i++)
			if(allowed_chan[i])
				allowed_chan_index[it++] = i;
	}

	/*
	 * Converts the input image into a simple 3D table storing every pixel
	 *    with reference to its position and channel.
	 *    Only the selected channels are kept.
	 */
	private float[][][] img_to_array( BufferedImage img ) {
		if(img == null) return null;
		// Indexed [x][y][channel], so length is the width and [0].length the height.
		float[][][] a = new float[img.getWidth()][img.getHeight()][chan_nb];

		// Get the right divider, if using exact match, always 1 else always 255
		float div = match_type == 0 ? 1f : 255f;

		// Build the array
		for ( int i = 0; i < a.length; i++ )
			for ( int j = 0; j < a[0].length; j++ ) {
				int rgb = img.getRGB( i, j );

				// Divide by the right value in relation to the match required
				for ( int k = 0; k < chan_nb; k++ )
					a[i][j][k] = IxeColor.chan( allowed_chan_index[k], rgb ) / div;
			}

		return a;
	}

	// Signal to pass to the next image file search
	public void skip() {
		skip = true;
	}

	// Function to compare two image arrays stretched to the same size
	private double _match_scaled(float[][][] w1, float[][][] w2, double min_fitness) {
		// Both images are sampled on the larger grid with nearest-neighbour indices, e.g. widths
		// 100 and 50 map column 99 to 49 in the smaller.
		int width  = Math.max( w1.length,    w2.length );
		int height = Math.max( w1[0].length, w2[0].length );

		double match = 0;

		double dw1 = (double) w1.length    / width;
		double dw2 = (double) w2.length    / width;
		double dh1 = (double) w1[0].length / height;
		double dh2 = (double) w2[0].length / height;

		double count = (double) width * height * chan_nb;

		for ( int i = 0; i < width; i++ ) {
			int i1 = (int)( dw1 * i );
			int i2 = (int)( dw2 * i );
			for ( int j = 0; j < height; j++ ) {
				int j1 = (int)( dh1 * j );
				int j2 = (int)( dh2 * j );
				for ( int k = 0; k < chan_nb; k++ ) {
					float m = (w1[i1][j1][k] - w2[i2][j2][k]);
					// the higher the difference, the lower the matching
					match += 1 - m * m;
				}
			}
			// Upper bound: assumes every remaining cell scores a full 1; if even that falls below
			// min_fitness, the result cannot win.
			if ( ( match + (width - (i + 1)) * height * chan_nb ) / count < min_fitness ) break;
		}

		// Divide by the highest value and we get our fitness
		return match / count;
	}

	// Function to compare two image arrays on the same size
	private double _match_similarity(float[][][] w1, float[][][] w2, double min_fitness) {
		// Different sizes never match in this mode.
		if( (w1.length != w2.length) || (w1[0].length != w2[0].length) )
			return 0;

		int width  = w1.length;
		int height = w1[0].length;

		double match = 0;
		double count = (double) width * height * chan_nb;

		for ( int i = 0; i < width; i++ ) {
			for ( int j = 0; j < height; j++ )
				for ( int k = 0; k < chan_nb; k++ ) {
					float m = (w1[i][j][k] - w2[i][j][k]);
					// the higher the difference, the lower the matching
					match += 1 - m * m;
				}

			if ( ( match + (width - (i + 1)) * height * chan_nb ) / count < min_fitness ) break;
		}

		// Divide by the highest value and we get our fitness
		return match / count;
	}

	// Function to strictly compare two image arrays on the same size
	private double _match_identical(float[][][] w1, float[][][] w2, double min_fitness) {
		if( (w1.length != w2.length) || (w1[0].length != w2[0].length) )
			return 0;

		int width  = w1.length;
		int height = w1[0].length;

		double match = 0;
		// Counts pixels, not channels, since a pixel scores 1 only if all its selected channels
		// are equal.
		double count = (double) width * height;

		for ( int i = 0; i < width; i++ ) {
			for ( int j = 0; j < height; j++ ) {
				boolean same = true;
				// If one channel different, not the same pixel.
				for ( int k = 0; k < chan_nb; k++ ) {
					if( w1[i][j][k] != w2[i][j][k] ) {
						same = false;
						break;
					}
				}
				match += same ? 1 : 0;
			}

			if ( ( match + (width - (i + 1)) * height ) / count < min_fitness ) break;
		}

		// Divide by the hightest value and we get our fitness
		return match / count;
	}
	
	
	/*
	 * Function to compare two image arrays stretched to the same size,
	 * taking into account possible flips on the searches.
	 */
	
	/*
	 * Leading to scaling function correct access.
	 * The invert parameter is used to know if we flip the axis, since we
	 * are scaling the width and height individually, the two variables
	 * become both the opposite of the flip (see four cases) with two
	 * separated possible offsets for each axes.
	 */
	private double _match_scaled(float[][][] w1, float[][][] w2, double min_fitness,
			boolean invert, int off_x, boolean sign_x, int off_y, boolean sign_y) {
		
		// A rotation is impossible if it's not a square
		if( invert && (w2.length != w2[0].length) ) return 0;
		
		int width  = Math.max( w1.length,    w2.length );
		int height = Math.max( w1[0].length, w2[0].length );

		double match = 0;

		double dw1 = (double) w1.length    / width;
		double dw2 = (double) w2.length    / width;
		double dh1 = (double) w1[0].length / height;
		double dh2 = (double) w2[0].length / height;

		double count = (double) width * height * chan_nb;

		for ( int i = 0; i < width; i++ ) {
			int i1 = (int)( dw1 * i );
			int i2 = (int)( dw2 * i );
			for ( int j = 0; j < height; j++ ) {
				int j1 = (int)( dh1 * j );
				int j2 = (int)( dh2 * j );
				
				// A sign of -1 with offset 1 mirrors the index, e.g. width 10 maps 0 to 9; invert
				// swaps the axes for a quarter turn.
				int x = off_x * (w2.length - 1) + (sign_x ? -1 : 1) * (invert ? j2 : i2);
				int y = off_y * (w2[0].length - 1)  + (sign_y ? -1 : 1) * (invert ? i2 : j2);
				
				for ( int k = 0; k < chan_nb; k++ ) {
					float m = (w1[i1][j1][k] - w2[x][y][k]);
					// the higher the difference, the lower the matching
					match += 1 - m * m;
				}
			}
			// The early exit returns a partial sum over the rows done, which is always below
			// min_fitness and so never selected.
			if ( ( match + (width - (i + 1)) * height * chan_nb ) / count < min_fitness ) break;
		}

		// Divide by the highest value and we get our fitness
		return match / count;
	}


	/*
	 * Function to compare two image arrays on the same size,
	 * taking into account possible flips on the searches.
	 */
	
	/*
	 * Leading to similarity function correct access.
	 * The invert parameter is used to know if we flip the axis, since we
	 * are iterating on the width and height individually, the two variables
	 * become both the opposite of the flip (see four cases) with two
	 * separated possible offsets for each axes.
	 */
	private double _match_similarity(float[][][] w1, float[][][] w2, double min_fitness,
			boolean invert, int off_x, boolean sign_x, int off_y, boolean sign_y) {
		
		// Return no match if not same size or if one a rotation is asked while not a square
		if( (w1.length != w2.length) || (w1[0].length != w2[0].length)
			|| (invert && (w2.length!=w2[0].length) ) )
			return 0;

		int width  = w1.length;
		int height = w1[0].length;

		double match = 0;
		double count = (double) width * height * chan_nb;

		for ( int i = 0; i < width; i++ ) {
			for ( int j = 0; j < height; j++ ) {
				
				// Both axes must be equal for invert, so the swapped indices stay inside w2.
				int x = off_x * (w2.length - 1) + (sign_x ? -1 : 1) * (invert ? j : i);
				int y = off_y * (w2[0].length - 1)  + (sign_y ? -1 : 1) * (invert ? i : j);
			
				for ( int k = 0; k < chan_nb; k++ ) {
					float m = (w1[i][j][k] - w2[x][y][k]);
					// the higher the difference, the lower the matching
					match += 1 - m * m;
				}
			}

			if ( ( match + (width - (i + 1)) * height * chan_nb ) / count < min_fitness ) break;
		}

		// Divide by the highest value and we get our fitness
		return match / count;
	}
	
	
	/*
	 * Function to strictly compare two image arrays on the same size,
	 * taking into account possible flips on the searches.
	 */
	
	/*
	 * Leading to exact match function correct access.
	 * The invert parameter is used to know if we flip the axis, since we
	 * are iterating on the width and height individually, the two variables
	 * become both the opposite of the flip (see four cases) with two
	 * separated possible offsets for each axes.
	 */
	private double _match_identical(float[][][] w1, float[][][] w2, double min_fitness,
			boolean invert, int off_x, boolean sign_x, int off_y, boolean sign_y) {
		
		// Return no match if not same size or if one a rotation is asked while not square
		if( (w1.length != w2.length) || (w1[0].length != w2[0].length)
			|| (invert && (w2.length!=w2[0].length) ) )
			return 0;

		int width  = w1.length;
		int height = w1[0].length;

		double match = 0;
		double count = (double) width * height;

		for ( int i = 0; i < width; i++ ) {
			for ( int j = 0; j < height; j++ ) {
				boolean same = true;
				
				// Same mapping as the similarity variant, comparing channel values for strict
				// equality.
				int x = off_x * (w2.length - 1) + (sign_x ? -1 : 1) * (invert ? j : i);
				int y = off_y * (w2[0].length - 1)  + (sign_y ? -1 : 1) * (invert ? i : j);
				
				// If one channel different, not the same pixel.
				for ( int k = 0; k < chan_nb; k++ ) {
					if( w1[i][j][k] != w2[x][y][k] ) {
						same = false;
						break;
					}
				}
				match += same ? 1 : 0;
			}

			if ( ( match + (width - (i + 1)) * height ) / count < min_fitness ) break;
		}

		// Divide by the hightest value and we get our fitness
		return match / count;
	}

	
}
