/*
 * Discover response holding an error number plus slogan and album data.
 */
package com.zenlemex.im.struct;

public class Find {
	public int errno;
	public FindData data;
}
