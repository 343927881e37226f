/*
 * Stand-in for the navigation SDK's route guide subview base: d() shows and e() hides the subview.
 */
package com.baidu.navisdk.ui.routeguide.subview;

public class h {

    /** The observer the subview was created with. */
    protected b a_4;
    private boolean visible;

    protected void d() {
        visible = true;
    }

    protected void e() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }
}
