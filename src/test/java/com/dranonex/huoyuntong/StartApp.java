/*
 * Starts the replacement server on a free port, points hyt.server at it and resolves the launcher
 * activity the manifest declares. It then builds each activity in turn, idles the main looper for
 * about 3 s (100 × 30 ms) so background replies land, and follows getNextStartedActivity until a
 * screen opens nothing. The last screen's visible texts are printed depth-first, and its decor
 * view is drawn into a PNG at shot.file, which defaults to target/start.png.
 */
package com.dranonex.huoyuntong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hyt.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the replacement server in-process, hyt.server pointed at it, the app started from the launcher
 * its manifest declares, following each screen it opens; prints the texts the last screen shows and writes a PNG of it.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start(0);
		System.setProperty("hyt.server", server.base());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Only the first launcher found is used, and get(0) throws when the manifest declares
		// none.
		Intent intent = main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		Activity activity = null;
		while (intent != null) {
			// Loads the class named by the intent's component and checks that it is an Activity
			// before building it.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			for (int i = 0; i < 100; i++) {	// the replies arrive on the main looper
				Thread.sleep(30);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Null when the screen opened nothing, which ends the loop with activity holding the
			// last screen.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		print(decor);
		// The bitmap takes the decor's laid-out size; the configured 360dp width at xhdpi (2x)
		// gives 720 px.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("shot.file", "target/start.png"));
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("== screen written to " + out.getAbsolutePath());
		server.stop();
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses, and an empty field with no hint gives
			// "(null)", which is dropped on the next line.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			if (!shown.equals("(null)")) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
