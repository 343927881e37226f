/*
 * Stand-in for the navigation SDK's route guide back steps: records the steps it is asked to take,
 * in order ("l", "m").
 */
package com.baidu.navisdk.ui.routeguide.a;

import java.util.ArrayList;
import java.util.List;

public class c {

    private static final c INSTANCE = new c();

    private final List<String> steps = new ArrayList<String>();

    public static c a() {
        return INSTANCE;
    }

    public void l() {
        steps.add("l");
    }

    public void m() {
        steps.add("m");
    }

    public List<String> getSteps() {
        return steps;
    }
}
