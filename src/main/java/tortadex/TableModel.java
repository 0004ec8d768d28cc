package tortadex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The row list is never replaced, since the ImageFinder keeps it as its output.
 */
public class TableModel extends AbstractTableModel {

	static final String[] COLUMNS = { "Query", "Match", "Fitness" };
	// Fitness as a Double, so the row sorter orders it as a number.
	static final Class<?>[] CLASSES = { File.class, File.class, Double.class };

	final ArrayList<RowData> data = new ArrayList<RowData>();

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return CLASSES[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		RowData r = data.get(row);
		switch (column) {
		case 0: return r.query;
		case 1: return r.match;
		// Every column past 1 gives the fitness; COLUMNS only allows 0 to 2.
		default: return r.fitness;
		}
	}

	public void addRow(Object[] row) {
		data.add(new RowData(row));
		// Fires for the one new index only, so the table and sorter update just that row.
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	/**
	 * Copies into the kept list instead of replacing it; null just empties the table.
	 */
	public void reset(ArrayList<RowData> rows) {
		data.clear();
		if (rows != null)
			data.addAll(rows);
		fireTableDataChanged();
	}

	public ArrayList<RowData> get_data() {
		// The live list, not a copy; changes made through it fire no table events.
		return data;
	}
}
