/*
 * Holds the program's fixed constants. The version and time fields are derived from the TIMES
 * list, and FULLSCREEN is the one mutable flag, set at startup.
 */
package daldanor;

public class HardInfo {

	public static final long[] TIMES = {
			1597374464L,
			1597636608L,
			1632501760L,
	};
	
	public static final long TIME = TIMES[0];
	public static final long TIME_MODIFIED = TIMES[TIMES.length -1];
	public static final int VERSION_MAJOR = 1;
	/**
	 * Three entries give minor version 2, so VERSION_STR is "1.2".
	 */
	public static final int VERSION_MINOR = TIMES.length -1;
	public static final String VERSION_STR = VERSION_MAJOR + "." + VERSION_MINOR;
	public static final String NAME = "✴Locator";
	public static final String DESCRIPTION = "Find duplicates, copies and originals of images.";
	public static final boolean DEBUG_MODE = false;
	public static final String AUTOLOAD = "auto.list";
	public static boolean FULLSCREEN = false;
}
