package teldara;

public class Ixe {

	public Ixe() {
	}

	/*
	 *  Clamp a value between a minimum and maximum boundaries.
	 */
	public static int clamp( int v, int min, int max ) {
		// If min exceeds max, the result is max, since the upper bound is applied last.
		if ( v < min ) v = min;
		if ( v > max ) v = max;
		return v;
	}

	/*
	 * Wrapper of rax(v, radix, dot_precision) with fixed radix and precision.
	 */
	public static String rax(double v) {
		// Hexadecimal with three fractional digits, e.g. 255.5 gives "FF.800".
		return rax( v, 16, 3 );
	}

	/*
	 * Converts a positive double value in a radix-based string representation.
	 * User can specify the radix and the precision of the conversion.
	 * NOTE: Using this function with negative values leads to undefined behaviors.
	 */
	public static String rax(double v, int radix, int dot_precision ) {
		String rax = "";

		// Needed because log(0) is negative infinity; values below 1 skip the integer loop and
		// yield a string starting with the radix point.
		if ( v == 0 ) return "0";

		/* Seek for the highest digit in given radix. */
		double primary_digit = Math.floor( Math.log(v) / Math.log(radix) );
		// The log ratio can round just below an exact power, e.g. 2.999... for a thousand in base ten.
		if ( Math.pow(radix, primary_digit + 1) <= v ) primary_digit++;
		/* Give the corresponding power of the radix. */
		double pow = Math.pow(radix, primary_digit);

		/* For each remaining digit of the value. */
		for (int i = 0; i <= primary_digit; i++) {
			/* Cut the integer part of the value. */
			int d = (int)(v / pow);
			/* Convert this part in its character representation. */
			char c = (char)(d > 9 ? 'A' + (d - 10) : '0' + d);
			/* Move to the next digit . */
			rax = rax + c;
			// Keeps only the part below the current power, so each pass emits one digit, e.g. 255
			// in radix 16 gives F then F.
			v = v % pow;
			pow /= radix;
		}

		if ( v > 0 ) {
			/* Append the radix point. */
			rax = rax + '.';

			/* For each remaining digit of the value. */
			for (int i = 0; i < dot_precision; i++) {
				// Shifting the fraction left by one digit puts the next digit in the integer part;
				// trailing zeros are kept up to dot_precision.
				v = v * radix;
				/* Cut the integer part of the value. */
				int d = (int)(v);
				/* Convert this part in its character representation. */
				char c = (char)(d > 9 ? 'A' + (d - 10) : '0' + d);
				/* Move to the next digit . */
				rax = rax + c;
				v = v % 1;
			}
		}

		/* Return the final result. */
		return rax;
	}

}
