/*
 * Recommended users response holding an error number and the recommendation list.
 */
package com.zenlemex.im.struct;

public class Recommend {
    public int errno;
    public RecommendData data;
}
