/*
 * Finds the activity the manifest declares for MAIN and LAUNCHER, starts it with a launcher
 * intent, prints every shown text view, and draws its window into a PNG. Native graphics mode is
 * what makes the drawing produce real pixels.
 */
package com.brarilia.apps.thecallfaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the launcher does: mvn -B test -Dtest=StartApp. It prints the texts of the
 * launcher screen and saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Only the first match is used. If none is found, get(0) throws.
		String name = found.get(0).activityInfo.name;
		System.out.println("Launcher activity: " + name);
		// The launcher intent is given the class name, so the activity receives the intent a
		// launcher would send.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The size comes from the decor view after setup has laid it out. A width or height of 0
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as target/main-screen.png");
	}

	private static void print(View view) {
		// Buttons and edit texts are text views too. An empty one prints its hint in brackets,
		// which reads "[null]" when there is no hint.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println(text.getClass().getSimpleName() + ": "
					+ (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
