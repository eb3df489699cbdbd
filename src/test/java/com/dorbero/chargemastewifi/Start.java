package com.dorbero.chargemastewifi;

import static com.dorbero.chargemastewifi.Screens.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.ChargerStub;

/**
 * The start (README): the app as a device runs it, under Robolectric, against two stand-in
 * chargers on this machine. A user's tap on START once the tabs show starts a charge. It prints
 * what the screen shows as it changes and saves the last screen as target/screen.png.
 * -Dseconds=N sets how long it runs (40 s unless given).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = { Screens.Host.class, Screens.Spec.class, Screens.Tabs.class,
		Screens.Manager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		List<ChargerStub> chargers = chargers(2, B6AC, 2, 30);
		try {
			ChargerCtrlActivity app = launch();
			String shown = "", toast = null;
			boolean tapped = false;
			for (long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 40); System.currentTimeMillis() < end;) {
				step();
				String now = String.join(" | ", texts(app));
				if (!now.equals(shown))
					System.out.println("screen: " + (shown = now));
				if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast))
					System.out.println("toast: " + (toast = ShadowToast.getTextOfLatestToast()));
				if (!tapped && app.tabHost != null && app.tabHost.getTabWidget().getTabCount() == 4) {
					System.out.println("tap: " + app.getString(R.string.START));
					click(tab(app, 0), R.id.btnstart);
					tapped = true;
				}
			}
			View screen = app.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/screen.png");
		} finally {
			chargers.forEach(ChargerStub::close);
		}
	}
}
