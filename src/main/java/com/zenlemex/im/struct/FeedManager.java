/*
 * Holds one shared Feed in a lazily created singleton, using double-checked locking on first
 * access.
 */
package com.zenlemex.im.struct;

public class FeedManager {
	public Feed feed;
	static FeedManager mInstance;

	public static FeedManager getInstance() {
		if (mInstance == null) {
			synchronized (FeedManager.class) {
				if (mInstance == null) {
					mInstance = new FeedManager();
				}
			}
		}

		return mInstance;
	}
}
