package com.zenlemex.im.struct;

import java.io.Serializable;

/**
 * One feed: a photo with its text, as the server sends it. Serializable (with its parts) so it can
 * travel in an Intent.
 */
public class FeedDataItem implements Serializable {
	public String id;
	public FeedItemUser user;
	public FeedItemImage image;
	public String content;
	/** The area text of where it was published. */
	public String location;
	/** Epoch seconds. */
	public long publish_time;
	public boolean is_like;
	public int like_count;
	public int repost_count;
	public boolean is_repost;
	/** The feed this one replies to, when is_repost. */
	public FeedItemRepost repost;

	public static class FeedItemUser implements Serializable {
		public String id;
		public String name;
		public String head;
	}

	public static class FeedItemImage implements Serializable {
		public String url;
		/** 0 portrait, 1 landscape. */
		public int direction;
	}

	public static class FeedItemRepost implements Serializable {
		public String repost_id;
		public FeedItemImage repost_image;
	}
}
