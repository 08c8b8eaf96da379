/*
 * Starts at SplashActivity and keeps opening each intent the app queues until none is left,
 * optionally signs in and follows again. It then draws the front activity's window into a bitmap
 * and writes it as a PNG. Each screen's name and the saved file path are printed along the way.
 */
package mobi.ixtevan.baladiyetzoukmosbeh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mobi.ixtevan.baladiyetzoukmosbeh.activity.LoginActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.SplashActivity;

/**
 * The start command: runs the app in its host (Robolectric) against the stand-in server, from the
 * launcher on through the screens the app opens by itself, then prints the screen in front and
 * saves a picture of it under target/screens/. Run with: mvn test -Dtest=AppLauncher
 * With -Dlauncher.login=EMAIL:PASSWORD it signs in on the login screen as a user would and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server: " + StandInApp.server.getBaseUrl());
        Activity front = StandInApp.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class));
        System.out.println("Started: " + front.getClass().getName());
        front = follow(front);
        // The property is split at its first colon, so a password may itself hold colons; with no
        // colon, or when the front screen is not the login screen, no sign-in is tried.
        String login = System.getProperty("launcher.login", "");
        if (front instanceof LoginActivity && login.contains(":")) {
            ((EditText) front.findViewById(R.id.login_activity_email_edt)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) front.findViewById(R.id.login_activity_pass_edt)).setText(login.substring(login.indexOf(':') + 1));
            front.findViewById(R.id.login_activity_signin_btn).performClick();
            StandInApp.settle();
            front = follow(front);
        }
        System.out.println("In front: " + front.getClass().getName());

        View root = front.getWindow().getDecorView();
        // A window that has not been laid out reports zero size, and a bitmap needs at least one
        // pixel each way, so both sides are at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // screens.dir overrides the folder; mkdirs leaves an existing one as it is.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getPath());
    }

    /** Opens, one after the other, the screens the app asks for by itself. */
    private static Activity follow(Activity front) {
        Intent next;
        // At most eight hops, so screens that keep starting each other cannot loop forever; it
        // stops early once the queue is empty.
        for (int i = 0; i < 8 && (next = StandInApp.nextStarted()) != null; i++) {
            front = StandInApp.open(next);
            System.out.println("Started: " + front.getClass().getName());
        }
        return front;
    }
}
