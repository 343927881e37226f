/*
 * Stand-in for the Umeng update SDK: there is no update server, so a check finds no update and
 * shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
