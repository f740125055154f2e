/*
 * Stand-in for the device that hosts the app (not part of the app): the README's start command runs
 * the app in Robolectric. It copies the video files of a folder into the stand-in device's external
 * storage, grants the storage permission, starts an activity (HDMXPlayerMainActivity unless another is
 * named), prints what the screen shows (visible texts and ids) and, where Robolectric's native graphics
 * load (x86), writes a PNG of the screen.
 */
package host;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    public static void main(String[] args) {
        System.setProperty("host.videos", args.length > 0 ? args[0] : "");
        System.setProperty("host.activity", args.length > 1 && !args[1].isEmpty() ? args[1] : "HDMXPlayerMainActivity");
        String arch = System.getProperty("os.arch");
        Class<?> run = arch.contains("86") || arch.contains("amd64") ? NativeScreen.class : PlainScreen.class;
        Result result = JUnitCore.runClasses(run);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class NativeScreen {
        @Test
        public void start() throws Exception {
            show(true);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class PlainScreen {
        @Test
        public void start() throws Exception {
            show(false);
        }
    }

    static void show(boolean png) throws Exception {
        String folder = System.getProperty("host.videos");
        Device.install(folder.isEmpty() ? null : new File(folder));
        Class<?> screen = Class.forName("com.velratra.player.hdplayer.playit.activity." + System.getProperty("host.activity"));
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(2);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName());
        print(root, activity.getResources(), "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), activity.getResources(), "");
        }
        if (png) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("PNG: " + out.getAbsolutePath());
        }
    }

    static void print(View view, Resources res, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), res, indent + "  ");
        }
    }
}
