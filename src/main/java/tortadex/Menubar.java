/*
 * Builds the window's File, View and Help menus, whose items only raise the frame's request flags
 * or show a dialog, so the actual closing and fullscreen switching happen when the frame updates.
 * The Fullscreen item both reads and writes the shared HardInfo.FULLSCREEN flag, keeping the
 * checkbox and that flag in step.
 */
package tortadex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import daldanor.HardInfo;

import teldara.IxeDialog;

public class Menubar extends JMenuBar {

	JMenuItem item_quit = new JMenuItem("Quit");
	/**
	 * The tick starts from the value HardInfo.FULLSCREEN has when the menubar is built.
	 */
	JCheckBoxMenuItem item_fullscreen = new JCheckBoxMenuItem("Fullscreen", HardInfo.FULLSCREEN);
	JMenuItem item_about = new JMenuItem("About");

	public Menubar(final Frame frame) {
		JMenu menu_file = new JMenu("File");
		JMenu menu_view = new JMenu("View");
		JMenu menu_help = new JMenu("Help");

		// Fullscreen has no title bar, so quitting also goes through the request flag.
		item_quit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.request_close = true;
			}
		});

		// The frame enters or leaves fullscreen on its next update.
		item_fullscreen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HardInfo.FULLSCREEN = item_fullscreen.isSelected();
				frame.request_fullscreen = true;
			}
		});

		item_about.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shown over IxeDialog.DialogWindow, the shared dialog parent.
				IxeDialog.message("About", HardInfo.NAME + " " + HardInfo.VERSION_STR + "\n" + HardInfo.DESCRIPTION);
			}
		});

		menu_file.add(item_quit);
		menu_view.add(item_fullscreen);
		menu_help.add(item_about);

		this.add(menu_file);
		this.add(menu_view);
		this.add(menu_help);
	}
}
