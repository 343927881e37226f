/*
 * Discover payload holding a slogan line and a list of feed albums.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class FindData {
	public String slogan;

	public ArrayList<FindDataAlbums> albums;
}
