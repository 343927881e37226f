/*
 * Stand-in for the navigation SDK's resource helper. The SDK's resources are built into the app, so
 * it inflates with the activity's inflater and hands out the resources of the last activity it
 * inflated for.
 */
package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {

    private static Resources sResources;

    public static View inflate(Activity activity, int layout, ViewGroup root) {
        sResources = activity.getResources();
        return activity.getLayoutInflater().inflate(layout, root);
    }

    public static Resources getResources() {
        return sResources;
    }
}
