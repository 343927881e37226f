/*
 * One album with a title, a subtitle, an image and its feed items.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class FindDataAlbums {
	public String title;

	public String subtitle;

	public String image;

	public ArrayList<FeedDataItem> list;
}
