/*
 * Stand-in for the Baidu map SDK: the image of a map marker (the app passes none).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
