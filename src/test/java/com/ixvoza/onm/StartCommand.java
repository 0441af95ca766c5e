package com.ixvoza.onm;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppHost;
import unnamed.AppTestRunner;

/**
 * The start command (see README): starts the operator stand-in, launches the app from its launcher
 * activity as a user's tap would, signs up with the given mobile number and PIN, and prints the
 * visible text of each screen it reaches, with a PNG of each in target/screens/. Not part of the test
 * suite (its name matches no test pattern); run it with -Dtest=StartCommand.
 * Properties: start.msisdn (default 912345678), start.pin (a PIN, or "auto" to read the one the
 * stand-in printed), start.menu (labels of Home menu items to tap in turn, comma separated),
 * start.hold (seconds to keep the app running at the end, so calls can be rung in through the
 * stand-in's control port, which it prints).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    private static final File SCREENS = new File("target/screens");
    private int shot;
    private AppHost host;

    @Test
    public void run() throws Exception {
        String msisdn = System.getProperty("start.msisdn", "912345678");
        String pin = System.getProperty("start.pin", "auto");
        host = new AppHost();
        try {
            System.out.println("Operator stand-in: " + host.server.baseUrl()
                    + " (ring a call: " + host.server.baseUrl() + "/control/ring?from=NUMBER)");
            host.launch();
            show(host.await(() -> host.current() != null
                    && host.current().getClass().getSimpleName().equals("CredentialsActivity")
                    && host.field() != null, 20000), "start");

            host.typeAndTap(msisdn, R.id.button1);
            show(host.await(() -> host.server.lastPin(msisdn) != null, 20000), "number");
            if ("auto".equals(pin)) {
                pin = host.server.lastPin(msisdn);
                System.out.println("PIN read from the stand-in's output: " + pin);
            }
            show(host.await(() -> clickable(R.id.button2), 10000), "pin");
            host.typeAndTap(pin, R.id.button2);
            boolean home = host.await(() -> host.current() != null && host.current().getClass().getSimpleName().equals("HomeActivity"), 20000);
            host.await(() -> false, 1500);
            show(home, "home");

            String menu = System.getProperty("start.menu", "");
            for (String item : menu.split(",")) {
                if (!item.trim().isEmpty()) {
                    host.tap(item.trim());
                    host.await(() -> false, 1500);
                    show(true, item.trim().replaceAll("\\W+", "_"));
                }
            }
            long hold = Long.parseLong(System.getProperty("start.hold", "0"));
            if (hold > 0) {
                System.out.println("Holding for " + hold + " s; screens are written again at the end.");
                host.await(() -> false, hold * 1000);
                show(true, "end");
            }
        } finally {
            host.close();
        }
    }

    private boolean clickable(int id) {
        View v = host.current() == null ? null : host.current().getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() && v.isClickable();
    }

    private void show(boolean reached, String name) throws Exception {
        // let animations (the menu slide) run to their end before the picture
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        host.step();
        String title = String.format("%02d-%s", ++shot, name);
        System.out.println("=== " + title + " (" + host.current().getClass().getSimpleName()
                + (reached ? "" : ", waited in vain") + ")");
        System.out.print(host.visibleText());
        System.out.println("--> " + host.screenshot(SCREENS, title));
    }
}
