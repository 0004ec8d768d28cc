package teldara;

import java.awt.Component;

import javax.swing.JOptionPane;

public class IxeDialog {

	/**
	 * Parent of every dialog raised here; a Component so teldara does not depend on the window's
	 * package.
	 */
	public static Component DialogWindow;

	public IxeDialog() {
	}

	public static void message( String title, String message ) {
		// Blocks until closed; while DialogWindow is still null the dialog has no parent.
		JOptionPane.showMessageDialog(DialogWindow, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

}
