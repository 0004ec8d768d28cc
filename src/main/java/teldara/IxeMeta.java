package teldara;

public class IxeMeta {

	public IxeMeta() {
	}

	/*
	 * True when the tag is one of the arguments, wherever it stands.
	 */
	public static boolean tag( String[] args, String tag ) {
		// Null arguments never match; a null tag throws.
		for ( String arg : args )
			if ( tag.equals(arg) ) return true;
		return false;
	}

	/*
	 * Takes key, value, key, value... and gives one "key: value" line per pair, in order.
	 */
	public static String meta( String... pairs ) {
		String meta = "";
		// An unpaired last key is dropped, and no pairs give an empty string.
		for ( int i = 0; i + 1 < pairs.length; i += 2 )
			meta += (i > 0 ? "\n" : "") + pairs[i] + ": " + pairs[i + 1];
		return meta;
	}

}
