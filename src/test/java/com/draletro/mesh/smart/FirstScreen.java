/*
 * Starts the app's launcher screen under Robolectric and records what it shows. `main` first loads
 * two app classes without initializing them and stops with a message if either is missing.
 * Otherwise it turns off preinstrumented jars, runs `start` through `JUnitCore`, prints failure
 * traces and exits with 0 or 1. `start` seeds two lights, resolves and sets up the launcher
 * activity and idles the main looper. It then prints a filtered view tree and renders the decor
 * view to a PNG.
 */
package com.draletro.mesh.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app" under Robolectric: starts the hosts' stand-ins (see {@link AppTestBase}) with two
 * mesh lights, launches the manifest's LAUNCHER activity, prints what the
 * first screen shows and writes target/first-screen.png. Not matched by surefire's default
 * includes, so plain `mvn test` skips it. Run with (main() -> JUnitCore, exec-maven-plugin in the pom)
 *   mvn -q test-compile exec:java
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreen extends AppTestBase {

  public static void main(String[] args) {
    for (String cls : new String[] {"com.draletro.mesh.smart.AppContext", "com.draletro.mesh.smart.SplashActivity"}) {
      try {
        // Passing `false` loads each class without running its static initializers, so this only
        // tests whether the class is present.
        Class.forName(cls, false, FirstScreen.class.getClassLoader());
      } catch (ClassNotFoundException e) {
        System.out.println(cls + " is still left out of the build (see README): nothing to start yet.");
        return;
      }
    }
    // Set before `runClasses`, because Robolectric reads it when it builds its test environment.
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result r = JUnitCore.runClasses(FirstScreen.class);
    for (Failure f : r.getFailures()) {
      System.err.println(f.getTrace());
    }
    // The exit code reports the run to the calling process: 0 if every test passed, 1 otherwise.
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    lights.add("A4:C1:38:00:00:01", "Light", 4, 1, 5, 1);
    lights.add("A4:C1:38:00:00:02", "Light", 4, 1, 5, 2);
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    // Returns null when the manifest has no MAIN/LAUNCHER activity, hence the explicit check.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    if (launch == null) {
      throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    }
    // `asSubclass` throws `ClassCastException` if the launcher component is not an `Activity`.
    Class<? extends Activity> cls =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
    // Runs work posted during setup, so the dump and screenshot show the settled screen.
    shadowOf(Looper.getMainLooper()).idle();

    View root = activity.getWindow().getDecorView();
    StringBuilder sb = new StringBuilder();
    sb.append("== ").append(cls.getName()).append(" title=\"").append(activity.getTitle()).append("\"\n");
    dump(root, 0, sb);
    System.out.print(sb);

    // The bitmap takes the laid-out decor size; a zero width or height would make `createBitmap`
    // throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory, and `mkdirs` creates `target` if
    // needed.
    File out = new File("target", "first-screen.png");
    out.getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(out)) {
      // PNG is lossless, so the quality argument 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("== screenshot " + out.getAbsolutePath());
  }

  private static void dump(View v, int depth, StringBuilder sb) {
    // Returning here also skips the whole subtree of a view that is not VISIBLE.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    // Only TextViews and views with an id are printed. Other views are still walked at the same
    // depth, so indentation counts printed ancestors only.
    boolean interesting = v instanceof TextView || v.getId() != View.NO_ID;
    if (interesting) {
      for (int i = 0; i < depth; i++) sb.append("  ");
      sb.append(v.getClass().getSimpleName());
      // `getResourceEntryName` throws for ids that are not resource ids; the hex id is printed
      // instead.
      if (v.getId() != View.NO_ID && v.getId() > 0) {
        try {
          sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        } catch (RuntimeException ignored) {
          sb.append(" #").append(Integer.toHexString(v.getId()));
        }
      }
      if (v instanceof TextView) {
        sb.append(" \"").append(((TextView) v).getText()).append('"');
      }
      // Position and size follow, e.g. a view at left 0 and top 48 measuring 1080 by 200 prints
      // `[0,48 1080x200]`.
      sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        dump(g.getChildAt(i), interesting ? depth + 1 : depth, sb);
      }
    }
  }
}
