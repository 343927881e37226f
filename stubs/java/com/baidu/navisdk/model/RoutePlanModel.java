/*
 * Stand-in for the navigation SDK's route plan model: holds the node of the point being picked.
 */
package com.baidu.navisdk.model;

public class RoutePlanModel {

    private final RoutePlanNode pointSelectNode = new RoutePlanNode();

    public RoutePlanNode getPointSelectNode() {
        return pointSelectNode;
    }
}
