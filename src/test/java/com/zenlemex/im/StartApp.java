/*
 * Starts the stub server, then launches SplashActivity under Robolectric and prints the screen the
 * app ends up on and what that screen shows. Each intent the current activity starts is built and
 * set up in turn, until an activity starts nothing further. It then prints that activity's class
 * and walks its view tree to print the visible, non-empty texts. It asserts nothing.
 */
package com.zenlemex.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlemex.im.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.EmoStubServer;

/**
 * The start command (README): the stub server on its default port, then the app from the
 * manifest's launcher, printing the screen it arrives at and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {

    @Test
    public void start() {
        EmoStubServer.start(EmoStubServer.DEFAULT_PORT);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, and only the newest activity is
        // asked, so the loop follows one chain of screens.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            activity = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent's component names the class to build; a name with no loadable class ends
            // the run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Any TextView subclass, such as a button or edit field, is printed too, as long as its
        // text is not empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
