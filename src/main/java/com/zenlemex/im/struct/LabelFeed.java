/*
 * Label feed response that exposes only the error number and no data.
 */
package com.zenlemex.im.struct;

public class LabelFeed {
    public int errno;
}
