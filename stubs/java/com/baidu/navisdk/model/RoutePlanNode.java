/*
 * Stand-in for the navigation SDK: a route plan node, keeping where it was chosen from.
 */
package com.baidu.navisdk.model;

public class RoutePlanNode {

    private int from;

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
