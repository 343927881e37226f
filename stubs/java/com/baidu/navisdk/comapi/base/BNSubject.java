/*
 * Stand-in for the navigation SDK: the source of the events a BNMapObserver receives.
 */
package com.baidu.navisdk.comapi.base;

public class BNSubject {
}
