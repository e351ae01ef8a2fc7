/*
 * Launches the app the way a device would and reports what it ends up showing. start() makes the
 * launcher intent explicit and builds that activity through the start(Intent) helper. If the
 * activity immediately started another one, it follows that single hop. It then walks the decor
 * view tree with printTexts and draws the same tree into a bitmap. The backend stays up for the
 * whole run and is stopped in the finally block, even when a step throws.
 */
package com.garrelix.aashiqui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.garrelix.aashiqui.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not part of the test command): `mvn test -Dtest=AppStart`. Starts the backend
 * replacement on loopback, launches the launcher activity from the MAIN/LAUNCHER intent as Android
 * would, follows the screen it opens, prints that screen's name and visible texts and writes it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.startWithProxy(0);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The manifest must declare a MAIN/LAUNCHER activity in this package; otherwise
            // launcher is null and the next line throws.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            // Making the intent explicit gives it a component, which start(Intent) reads to load
            // the class.
            launch.setClassName(app, launcher.activityInfo.name);
            Activity activity = start(launch);
            // Only one redirect is followed: a splash that opens a screen which opens yet another
            // leaves the middle screen reported.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
            System.out.println("Screen: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);
            // The size comes from the layout pass that setup() ran; under NATIVE graphics the draw
            // produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, which holds for the explicit launcher intent and for
        // activities started by class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during creation and resume, so text set asynchronously is in place
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // isShown() is false when this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint, which is what the screen shows; for example, an
            // empty password field prints its placeholder.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
