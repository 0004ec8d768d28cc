/*
 * Packs and unpacks 32-bit ARGB ints by byte position, where channel index k picks byte k from the
 * low end: 0 blue, 1 green, 2 red, 3 alpha.
 */
package teldara;

public class IxeColor {

	public IxeColor() {
	}

	public static int chan( int k, int rgb ) {
		// Masking after the shift drops the sign bits of a negative value, so 0xFF000000 with k =
		// 3 gives 255.
		return rgb >> (k * 8) & 0x000000FF;
	}
	public static int alpha( int rgb ) {
		return rgb >> (3 * 8) & 0x000000FF;
	}
	public static int red( int rgb ) {
		return rgb >> (2 * 8) & 0x000000FF;
	}
	public static int green( int rgb ) {
		return rgb >> (1 * 8) & 0x000000FF;
	}
	public static int blue( int rgb ) {
		return rgb >> (0 * 8) & 0x000000FF;
	}

	public static int rgb( int red, int green, int blue, int alpha ) {
		// Each component is masked after shifting, so a value above 255 cannot spill into another
		// channel.
		int a = (alpha << 24) & 0xFF000000;
		int r = (red << 16)   & 0x00FF0000;
		int g = (green << 8)  & 0x0000FF00;
		int b = blue          & 0x000000FF;
		return a | r | g | b;
	}
	
}
