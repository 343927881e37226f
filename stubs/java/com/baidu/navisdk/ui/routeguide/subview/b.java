/*
 * Stand-in for the navigation SDK: the observer a route guide subview is created with.
 */
package com.baidu.navisdk.ui.routeguide.subview;

public interface b {
}
