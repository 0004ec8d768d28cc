/*
 * Entry point: with a "meta" tag in the arguments it prints the program's metadata, otherwise it
 * stores the "fullscreen" tag and starts the Manager.
 */
package daldanor;

import teldara.IxeMeta;

public class CoreRun {

	public static void main(String[] args) {
		
		boolean fullscreen = IxeMeta.tag(args, "fullscreen");
		boolean meta = IxeMeta.tag(args, "meta");
		if (meta) {
			System.out.println(IxeMeta.meta("name", HardInfo.NAME, "description", HardInfo.DESCRIPTION, "time", HardInfo.TIME + "", "time-modified", HardInfo.TIME_MODIFIED + "", "version-major", HardInfo.VERSION_MAJOR + "", "version-minor", HardInfo.VERSION_MINOR + ""));
		} else {
			HardInfo.FULLSCREEN = fullscreen;
			new Manager();			
		}
	}

}
