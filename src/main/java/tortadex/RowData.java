/*
 * One result-table row: a query file, the file it matched, and the fitness score.
 */
package tortadex;

import java.io.File;

public class RowData {
	public File query;
	public File match;
	public double fitness;
	
	public RowData(File query, File match, double fitness) {
		this.query = query;
		this.match = match;
		this.fitness = fitness;
	}
	
	public RowData(Object[] o) {
		this.query = (File) o[0];
		this.match = (File) o[1];
		this.fitness = (Double) o[2];
	}
}
