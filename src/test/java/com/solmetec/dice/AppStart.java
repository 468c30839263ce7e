package com.solmetec.dice;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host would (README: the start command): the server replacements of stubs/server, then App
 * and the manifest's launcher activity under Robolectric; prints what the screen shows at each step. The first start
 * has no stored session and shows the log-in screen; the sign-in host's stand-in then signs in with Facebook, and
 * the second start runs from the stored session to the main screen with its tabs.
 */
@RunWith(Host.Runner.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.startServers();
        ActivityController<? extends Activity> first = Host.launch();
        System.out.println("== First start (no stored session)\n" + Host.screen(first.get()));

        signin.SignInHostStandIn.facebookLogIn((MainActivity) first.get(), "fb-token-1",
                signin.SignInHostStandIn.facebookProfile("1001", "Alex", "male", "01/02/1990", "alex@example.org"));
        Host.settle(4000);
        System.out.println("== After signing in with Facebook\n" + Host.screen(first.get()));

        first.pause().stop().destroy();
        ActivityController<? extends Activity> second = Host.launch();
        System.out.println("== Second start (stored session)\n" + Host.screen(second.get()));
    }
}
