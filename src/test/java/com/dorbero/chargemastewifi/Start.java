package com.dorbero.chargemastewifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the app as a device runs it, under Robolectric, against two stand-in
 * chargers on this machine. A user's tap on START once the tabs show starts a charge. It prints
 * what the screen shows as it changes and saves the last screen as target/screen.png.
 * -Dseconds=N sets how long it runs (40 s unless given).
 */
@Config(qualifiers = "w411dp-h731dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Screens {
	@Test
	public void run() throws Exception {
		chargers = chargers(2, B6AC, 2, 30);
		ChargerCtrlActivity app = launch();
		String shown = "", toast = null;
		boolean tapped = false;
		// The loop is bounded by wall-clock time: -Dseconds=10 runs it for 10000 ms.
		for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 40); System.currentTimeMillis() < end;) {
			step();
			String now = String.join(" | ", texts(app));
			if (!now.equals(shown))
				System.out.println("screen: " + (shown = now));
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast))
				System.out.println("toast: " + (toast = ShadowToast.getTextOfLatestToast()));
			// Four tabs mean the charger screens are open; tapped makes sure START is clicked only
			// once.
			if (!tapped && app.tabHost != null && app.tabHost.getTabWidget().getTabCount() == 4) {
				System.out.println("tap: " + app.getString(R.string.START));
				click(tab(app, 0), R.id.btnstart);
				tapped = true;
			}
		}
		View screen = app.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the native graphics mode makes the
		// drawing produce real pixels.
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
