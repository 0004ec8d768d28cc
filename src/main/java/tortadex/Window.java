/*
 * Builds the main frame, where the user picks query and search images, sets match options, runs
 * the search and reads results in a sortable table. It talks to the Manager's scheduler thread
 * only through volatile request flags. Button handlers, start() and stop() raise these flags, and
 * the Manager acts on them and clears them. The Manager also has update() run on the event thread
 * at each tick, which refreshes the progress label and calls stop() once the stop flag is raised.
 */
package tortadex;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import daldanor.HardInfo;
import daldanor.Screen;

import teldara.Ixe;

public class Window extends Frame {

	/**
	 * Static, so one chooser is shared by both select buttons and by every Window; init_dialog
	 * configures it in the constructor.
	 */
	protected static final JFileChooser fc = new JFileChooser();


	/**
	 * These flags are written on the event thread and read on the scheduler thread, hence
	 * volatile; each stays true until the Manager handles and clears it.
	 */
	public volatile boolean request_image_finder_run = false;
	public volatile boolean request_image_finder_cancel = false;
	public volatile boolean request_image_finder_skip = false;
	
	/**
	 * run is true between start() and stop(); stop is raised by the Manager when the finder ends,
	 * and update() turns it into a stop() call.
	 */
	public volatile boolean stop = false;
	public volatile boolean run = false;
		
	JTextArea query_area = new JTextArea();
	JTextArea search_area = new JTextArea();
	
	JButton btn_open_query;
	JButton btn_open_search;
	
	JButton btn_execute;
	JButton btn_skip;
	
	JLabel lbl_visit = new JLabel("... / ...", JLabel.CENTER);
	
	TableModel table_model = new TableModel();	
	JTable output = new JTable(table_model);
	
	/**
	 * Progress counters that update() shows in the label; start() and stop() reset them to zero.
	 */
	public int visited_files = 0;
	public int total_files = 0;
	/**
	 * Slot 0 holds the chosen query files and slot 1 the search files; each stays null until its
	 * chooser dialog is approved.
	 */
	public File[][] files = new File[2][];
	
	public JCheckBox  red,
		green,
		blue,
		alpha,
		orientation_vflip,
		orientation_hflip,
		orientation_quarter_rot;
	
	public JRadioButton btn_exact_match, btn_similarity_match, btn_stretch_match;
	
	
	public Window(String title) {
		super(title);
		
		this.setLayout(new BorderLayout());
		this.setJMenuBar(new Menubar(this));
		
		// Configures the shared chooser before any button can open it.
		init_dialog();

		query_area.setEnabled(false);
		search_area.setEnabled(false);
		
		final Window window = this;
		
		JPanel pnl_north = new JPanel(new GridLayout(1,2));

		btn_open_query = new JButton("Select query files...");
		btn_open_search = new JButton("Select search files...");
		
		pnl_north.add(btn_open_query);
		pnl_north.add(btn_open_search);
		
		btn_open_query.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showOpenDialog(window);
				if(returnVal == JFileChooser.APPROVE_OPTION){
					// Replaces the earlier query selection rather than adding to it; cancelling
					// the dialog leaves the selection untouched.
					files[0] = fc.getSelectedFiles();
					String txt = "";
					for(int i = 0; i < files[0].length; i++){
						txt += files[0][i].getAbsolutePath() + "\n";
					}
					query_area.setText(txt);
				}
			}
		});

		btn_open_search.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showOpenDialog(window);
				if(returnVal == JFileChooser.APPROVE_OPTION){
					files[1] = fc.getSelectedFiles();
					String txt = "";
					for(int i = 0; i < files[1].length; i++){
						txt += files[1][i].getAbsolutePath() + "\n";
					}
					search_area.setText(txt);
				}
			}
		});
		
		JPanel pnl_center = new JPanel(new GridLayout(2,1));
		
		JPanel pnl_center_north = new JPanel(new GridLayout(1,2));
		
		JScrollPane pane1 = new JScrollPane(query_area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane pane2 = new JScrollPane(search_area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		pnl_center_north.add(pane1);
		pnl_center_north.add(pane2);
		
		// Clicking a header sorts the rows; column 2 holds the fitness value and is capped at a
		// narrow width.
		output.setAutoCreateRowSorter(true);
		TableColumn column = output.getColumnModel().getColumn(2);
		column.setMaxWidth(50);
		JScrollPane pane3 = new JScrollPane(output, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		pnl_center.add(pnl_center_north);
		pnl_center.add(pane3);
		
		JPanel pnl_south = new JPanel(new GridLayout(1,2));
		
		JPanel pnl_exec = new JPanel(new GridLayout(1,2));
		JPanel pnl_exec_skip = new JPanel(new GridLayout(2,1));
		
		btn_execute = new JButton("Run");
		btn_execute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The one button toggles: it stops a running search and otherwise starts one.
				if(run)
					stop();
				else
					start();
			}
		});

		btn_skip = new JButton("Skip");
		btn_skip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only raises a request; the Manager calls the finder's skip() on its next tick.
				request_image_finder_skip = true;
			}
		});
		
		pnl_exec_skip.add(lbl_visit);
		pnl_exec_skip.add(btn_skip);
		
		pnl_exec.add(pnl_exec_skip);
		pnl_exec.add(btn_execute);
		
		
		JPanel panel_options = new JPanel(new GridLayout(3,1));
		
		JPanel panel_fit = new JPanel(new GridLayout(1,4));
		JLabel lbl_fitness = new JLabel("Match");
		btn_exact_match = new JRadioButton("Exact");
		btn_similarity_match = new JRadioButton("Similar");
		btn_stretch_match = new JRadioButton("Stretch");
		
		ButtonGroup group = new ButtonGroup();
		group.add(btn_exact_match);
		group.add(btn_similarity_match);
		group.add(btn_stretch_match);
		
		panel_fit.add(lbl_fitness);
		panel_fit.add(btn_exact_match);
		panel_fit.add(btn_similarity_match);
		panel_fit.add(btn_stretch_match);

		// Stretch is the default of the three mutually exclusive match modes.
		btn_stretch_match.setSelected(true);
		
		
		JPanel panel_chan = new JPanel(new GridLayout(1,5));
		JLabel lbl_chan = new JLabel("Channels");
		// Colour channels start on and alpha starts off; the orientation options below all start
		// on.
		red = new JCheckBox("Red", true);
		green = new JCheckBox("Green", true);
		blue = new JCheckBox("Blue", true);
		alpha = new JCheckBox("Alpha", false);

		panel_chan.add(lbl_chan);
		panel_chan.add(red);
		panel_chan.add(green);
		panel_chan.add(blue);
		panel_chan.add(alpha);

		JPanel panel_orientation = new JPanel(new GridLayout(1,4));
		JLabel lbl_orientation = new JLabel("Orientations");
		orientation_vflip = new JCheckBox("V-Flip", true);
		orientation_hflip = new JCheckBox("H-Flip", true);
		orientation_quarter_rot = new JCheckBox("Quarter Rots", true);
		
		panel_orientation.add(lbl_orientation);
		panel_orientation.add(orientation_vflip);
		panel_orientation.add(orientation_hflip);
		panel_orientation.add(orientation_quarter_rot);

		panel_options.add(panel_fit);
		panel_options.add(panel_chan);
		panel_options.add(panel_orientation);
		
		pnl_south.add(panel_options);
		pnl_south.add(pnl_exec);

		this.add(pnl_north, BorderLayout.NORTH);
		this.add(pnl_center, BorderLayout.CENTER);
		this.add(pnl_south, BorderLayout.SOUTH);
		
		// Applies the startup fullscreen flag before the frame is shown.
		fullscreen();
		this.setVisible(true);
	}
	
	
	public void append_to_output(File f1, File f2, double fitness) {
		// The order {query file, match file, fitness} matches what RowData(Object[]) reads back by
		// index.
		table_model.addRow(new Object[]{f1, f2, fitness});
	}

	
	/**
	 * Locks the file choosers, clears the counters and the table, and raises the run request last,
	 * so the Manager starts the finder thread on its next tick.
	 */
	private void start() {
		run = true;
		stop=false;		
		btn_open_query.setEnabled(false);
		btn_open_search.setEnabled(false);
		btn_skip.setEnabled(true);
		btn_execute.setText("Stop");
		visited_files = 0;
		total_files = 0;
		table_model.reset(null);
		
		request_image_finder_run = true;
	}
	
	/**
	 * Public so the tick-driven update() can call it. It only requests cancellation, which the
	 * Manager passes to the finder on its next tick, then resets the buttons and counters. It
	 * writes the label directly because update() refreshes the label only while run is true.
	 */
	public void stop() {
		request_image_finder_cancel = true;
		run = false;
		stop=false;
		btn_open_query.setEnabled(true);
		btn_open_search.setEnabled(true);
		btn_skip.setEnabled(false);
		btn_execute.setText("Run");
		visited_files = 0;
		total_files = 0;
		lbl_visit.setText(Ixe.rax(visited_files) + " / " + Ixe.rax(total_files));
	}
	
	private void init_dialog() {
		fc.setCurrentDirectory( new File( "." ) );
		// Folders can be picked as well as files, several at once.
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setMultiSelectionEnabled(true);
		fc.setFileFilter(new FileFilter() {
			
			@Override
			public String getDescription() {
				return "images";
			}
			
			@Override
			public boolean accept(File f) {
				// Directories always pass, so the user can browse into them.
				if (f.isDirectory())
					return true;
				// Lower-casing makes the check case-insensitive: "Photo.JPG" passes as
				// "photo.jpg", while a .gif file is hidden.
				String filename = f.getName().toLowerCase();
				return filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".jpeg");
			}
		});
	}
	
	
	private void fullscreen() {
		// When HardInfo.FULLSCREEN is false, null is passed instead of this frame.
		Screen.device.setFullScreenWindow(HardInfo.FULLSCREEN ? this : null);
	}
	
	/**
	 * Called on the Swing event thread at each Manager tick.
	 */
	@Override
	public void update() {
		// request_fullscreen comes from Frame; it is handled here so that the device change
		// happens on the event thread.
		if (request_fullscreen) {
			fullscreen();
			request_fullscreen = false;
		}
		
		// The label and stop check run only during a search, so an idle window keeps the label
		// that stop() last set.
		if (run) {
			if (stop) stop();
			
			lbl_visit.setText(Ixe.rax(visited_files) + " / " + Ixe.rax(total_files));
		}
	}
	
	public File[][] get_files() {
		// Returns the array itself, not a copy, so later selections show through it.
		return files;
	}
	
	public void out() {
		// Tells the table that all its data may have changed, so it re-reads and repaints every
		// row.
		table_model.fireTableDataChanged();
	}
	
	public ArrayList<RowData> table_ref() {
		return table_model.get_data();
	}
}
