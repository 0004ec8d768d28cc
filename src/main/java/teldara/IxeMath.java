package teldara;

public class IxeMath {

	public IxeMath() {
	}

	/*
	 * The greatest of the given values.
	 */
	public static double max( double... values ) {
		// Zero arguments throw; starting at values[0] keeps all-negative input right.
		double max = values[0];
		for ( double v : values )
			if ( v > max ) max = v;
		return max;
	}

}
