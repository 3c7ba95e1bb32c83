/*
 * Launches the main activity through Robolectric, then runs the main looper until all queued work
 * is done. It prints the page's texts, plus the step ring's values read from its private fields by
 * reflection. Finally it draws the decor view into a bitmap and saves it as a PNG. Native graphics
 * mode and the fixed w360dp-h720dp qualifier make the drawing real pixels of a known window size.
 */
package com.lanratra.ibraceletplus.dup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: launches the app the way Android does, here with Robolectric as the host, prints the
 * texts the main page shows and writes a picture of the window to target/screens/main.png.
 * Run it with `mvn -q -Dtest=AppStart test`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();
		// Idling the main looper runs posted and delayed work, so the texts read below are the
		// settled ones rather than the first layout's.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();

		System.out.println("Connection: " + text(root, R.id.tvConnectState));
		System.out.println(text(root, R.id.tvLastSync));
		View ring = root.findViewById(R.id.sport_tasks_view);
		// The ring keeps its title, count, progress and goal in private fields, so field() reads
		// them by reflection and prints whatever objects they hold.
		System.out.println("Step ring: " + field(ring, "mTitle") + " " + field(ring, "mCount") + ", "
				+ field(ring, "mProgress") + "%, " + field(ring, "mSubTitle") + " " + field(ring, "mPurposeCount"));
		System.out.println("Steps to goal: " + text(root, R.id.tv_running_step_data));
		System.out.println("Distance to goal (" + text(root, R.id.tv_running_distance_title) + "): "
				+ text(root, R.id.tv_running_distance_data));
		System.out.println("Calories to goal: " + text(root, R.id.tv_running_calorie_data));

		// The bitmap takes the decor view's current size, which is non-zero only because setup()
		// has already laid the window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result of mkdirs is ignored: it is false when the folder already exists, and the
		// open below fails anyway if the folder could not be made.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screens/main.png");
	}

	private static String text(View root, int id) {
		// A null text prints as the string null instead of throwing; an id that is not a TextView
		// raises ClassCastException.
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	private static Object field(Object view, String name) throws Exception {
		// getDeclaredField searches only the view's own class, not its superclasses. A field
		// declared higher up ends the run with NoSuchFieldException.
		Field f = view.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}
}
