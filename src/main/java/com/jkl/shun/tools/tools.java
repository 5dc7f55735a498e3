/*
 * Converts a signed Java byte to its unsigned int value.
 */
package com.jkl.shun.tools;

public class tools {
	/**
	 * The byte's unsigned value, 0..255: a count byte of 0x96 gives 150.
	 */
	public static int byte_int(byte b){
		return b&0xFF;
	}
}
