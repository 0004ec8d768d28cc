/*
 * Checks the text that Ixe.rax produces and IxeColor's packing, where alpha sits in the top byte
 * and channel 0 is blue.
 */
package teldara;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IxeTest {

	@Test
	void rax_writes_hexadecimal_with_a_fraction() {
		// 0.5 is 8/16, so the fraction reads .800, while whole values print no fraction.
		assertEquals("FF.800", Ixe.rax(255.5));
		assertEquals("3D", Ixe.rax(61));
		assertEquals("0", Ixe.rax(0));
		assertEquals("1000", Ixe.rax(1000, 10, 3));
	}

	@Test
	void color_channels_pack_and_unpack() {
		int rgb = IxeColor.rgb(0x12, 0x34, 0x56, 0x78);
		assertEquals(0x78123456, rgb);
		assertEquals(0x56, IxeColor.chan(0, rgb));
		assertEquals(0x12, IxeColor.chan(2, rgb));
		assertEquals(0x78, IxeColor.alpha(rgb));
		// Out of range components wrap instead of spilling into the next channel.
		assertEquals(0x00000001, IxeColor.rgb(0, 0, 0x101, 0));
	}
}
