package com.dorbero.chargemastewifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ChargerStub;

/**
 * What the tests and the start share: the host's part of the tab screens (HOST.md, named in
 * robolectric.properties), the stand-in chargers, and driving the app in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens {
	protected List<ChargerStub> chargers = List.of();
	static ActivityController<ChargerCtrlActivity> running;

	@After
	public void stopChargers() {
		// Cleared, so the next launch does not tear down the app of a finished test.
		running = null;
		chargers.forEach(ChargerStub::close);
	}

	public static final String B6AC = "313030303038", D100 = "313030303839", ULTIMATE = "313030303639";

	/** Runs TabHost's own constructor, so the real tab widget and its tabs exist. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
		@RealObject
		TabHost host;

		@Implementation
		protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			Shadow.invokeConstructor(TabHost.class, host, ClassParameter.from(Context.class, context),
					ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
					ClassParameter.from(int.class, defStyleRes));
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	/**
	 * Runs each tab's own activity, built once per tab; as on a device, the tab left is paused and
	 * the tab shown again is resumed, and the tab's window shows inside the tab content.
	 */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		ActivityController<? extends Activity> resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> a = started.get(id);
			// The tab being left is paused first; showing the same tab again changes nothing.
			if (a != resumed && resumed != null)
				resumed.pause();
			if (a == null) {
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				started.put(id, a = Robolectric.buildActivity(c, intent).create());
				if (a.get().getActionBar() != null) // a device gives a tab's activity none
					a.get().getActionBar().hide();
				// Creation, start, postCreate and resume run in the order a device uses.
				a.start().postCreate(null).resume();
			} else if (a != resumed)
				a.resume();
			resumed = a;
			// TabHost shows this window inside the tab content.
			return a.get().getWindow();
		}
	}

	/**
	 * The first value seen for each static field of Config.
	 */
	static final Map<Field, Object> config = new HashMap<>();

	/** Config's statics as the first commit sets them, so each test starts from the same state. */
	static void resetConfig() throws Exception {
		for (Field f : Config.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
				continue;
			f.setAccessible(true);
			// The first call takes a snapshot; later calls restore it. List fields are left as
			// they are.
			if (!config.containsKey(f))
				config.put(f, copy(f.get(null)));
			else if (!(f.get(null) instanceof List))
				f.set(null, copy(config.get(f)));
		}
	}

	static Object copy(Object o) {
		// Arrays are copied at every depth, so writes to Config's arrays never reach the snapshot;
		// other values are returned as they are.
		if (o == null || !o.getClass().isArray())
			return o;
		Object c = Array.newInstance(o.getClass().getComponentType(), Array.getLength(o));
		for (int i = 0; i < Array.getLength(o); i++)
			Array.set(c, i, copy(Array.get(o, i)));
		return c;
	}

	public static List<ChargerStub> chargers(int n, String family, int cells, double speed) throws Exception {
		return ChargerStub.start(n, family, "Charger", "12345678", "AC:CF:23:00:00:01", cells,
				ChargerStub.networks("HomeNet:2,OpenNet:0"), speed);
	}

	/** The app as a device starts it, its search pointed at this machine; a restart ends the one before. */
	public static ChargerCtrlActivity launch() throws Exception {
		if (running != null)
			running.pause().stop().destroy();
		resetConfig();
		// Set after the reset, so the reset cannot overwrite it.
		Config.searchAddress = "127.0.0.1";
		return (running = Robolectric.buildActivity(ChargerCtrlActivity.class).setup()).get();
	}

	/** Lets real time and the app's clock pass together. */
	public static void run(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;)
			step();
	}

	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitFor(String what, BooleanSupplier cond) {
		// Fails with "no " and the name after 15 s; the condition is checked before each step.
		for (long end = System.currentTimeMillis() + 15000; !cond.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				fail("no " + what);
			step();
		}
	}

	/** Search done and the tabs open. */
	public static ChargerCtrlActivity started() throws Exception {
		ChargerCtrlActivity app = launch();
		// The search is done once all four tabs exist.
		waitFor("tabs", () -> app.tabHost != null && app.tabHost.getTabWidget().getChildCount() == 4);
		return app;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(ChargerCtrlActivity app, int i) {
		// Showing the tab first makes Manager build its activity under "tab1" to "tab4".
		app.tabHost.setCurrentTab(i);
		Manager m = Shadow.extract(app.getLocalActivityManager());
		return (T) m.started.get("tab" + (i + 1)).get();
	}

	/** Back on the tab shown, as after an activity that it opened has finished. */
	public static void back(ChargerCtrlActivity app) {
		Manager m = Shadow.extract(app.getLocalActivityManager());
		// Pausing and resuming runs the tab's onResume again.
		m.resumed.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view that shows this text. */
	public static void press(Activity a, String label) {
		// Depth first; the first shown TextView with exactly this text is clicked.
		for (View v : views(a.getWindow().getDecorView(), new ArrayList<>()))
			if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail("no " + label);
	}

	static List<View> views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void taps(Activity a, int id, int n) {
		for (int i = 0; i < n; i++)
			click(a, id);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks row i of the dialog that is showing. */
	public static void choose(int i) {
		// Always the dialog opened last.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown on the screen, top to bottom, for the start's print-out. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		for (View v : views(a.getWindow().getDecorView(), new ArrayList<>()))
			if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
				out.add(((TextView) v).getText().toString());
		return out;
	}
}
