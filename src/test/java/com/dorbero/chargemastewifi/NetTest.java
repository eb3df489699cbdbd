/*
 * Checks the charger's Wi-Fi settings screen and the About screen, both opened from the SYSTEM
 * tab. Each test builds the started activity itself from the intent the tab recorded, types into
 * dialogs with enter, and compares the stub's wifi() array field by field.
 */
package com.dorbero.chargemastewifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NetTest extends Screens {
	/** Opens what the SYSTEM tab's button of this label starts. */
	<T extends Activity> T open(String label, Class<T> cls) throws Exception {
		chargers = chargers(1, B6AC, 2, 60);
		systemActivity sys = tab(started(), 3);
		press(sys, label);
		// Robolectric records the intent instead of starting it, so the activity is built from
		// that intent and set up here.
		return Robolectric.buildActivity(cls, shadowOf(sys).getNextStartedActivity()).setup().get();
	}

	/** Types into the dialog's text field and confirms. */
	static void enter(String text) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		// The text is set on the dialog's own view before the positive button, so the confirm
		// handler reads it.
		button(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void accessPointNameAndPasswordAreSent() throws Exception {
		netActivity net = open("Charger Wi-Fi", netActivity.class);
		assertEquals("Charger", text(net, R.id.textessid));
		assertEquals("12345678", text(net, R.id.textpasswd));
		click(net, R.id.textessid);
		enter("Garage");
		click(net, R.id.textpasswd);
		// Five characters here and 41 below both leave the shown password at 12345678; the
		// 11-character one is taken.
		enter("short");
		assertEquals("12345678", text(net, R.id.textpasswd));
		click(net, R.id.textpasswd);
		enter("a-much-longer-password-than-32-characters");
		assertEquals("12345678", text(net, R.id.textpasswd));
		click(net, R.id.textpasswd);
		enter("garage-pass");
		assertEquals("garage-pass", text(net, R.id.textpasswd));
		// Cleared so the wait cannot match a toast left over from an earlier step.
		ShadowToast.reset();
		click(net, R.id.Confirm);
		waitFor("network changed", () -> net.getString(R.string.netchanged).equals(ShadowToast.getTextOfLatestToast()));
		// The fourth field is 2 here; in the client test it matches the number after each name in
		// the stub's network list, HomeNet:2 and OpenNet:0.
		assertArrayEquals(new String[] { "0", "Garage", "garage-pass", "2" }, chargers.get(0).wifi());
	}

	@Test
	public void clientJoinsAScannedNetwork() throws Exception {
		netActivity net = open("Charger Wi-Fi", netActivity.class);
		// The client option is the row that holds imagechoose2, so clicks go to that parent.
		View client = (View) net.findViewById(R.id.imagechoose2).getParent();
		client.performClick();
		client.performClick(); // a second scan while the first is under way
		// Choosing client hides the access-point fields at once, before any scan answers.
		assertEquals(View.GONE, net.findViewById(R.id.layoutap).getVisibility());
		// Each of the two clicks produces a list dialog, so two must be shown; choose acts on the
		// latest.
		waitFor("both network lists", () -> ShadowDialog.getShownDialogs().size() == 2);
		choose(1); // OpenNet
		// An empty password confirms the open network.
		enter("");
		waitFor("client mode", () -> chargers.get(0).wifi()[0].equals("1"));
		assertArrayEquals(new String[] { "1", "OpenNet", "", "0" }, chargers.get(0).wifi());
		((View) net.findViewById(R.id.imagechoose2).getParent()).performClick();
		// A third scan; the newest dialog must be showing before row 0 is picked.
		waitFor("network list", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		choose(0); // HomeNet
		enter("home-secret");
		waitFor("client mode", () -> chargers.get(0).wifi()[1].equals("HomeNet"));
		assertArrayEquals(new String[] { "1", "HomeNet", "home-secret", "2" }, chargers.get(0).wifi());
	}

	@Test
	public void aboutShowsTheVersionAndGoesBack() throws Exception {
		aboutActivity about = open("About", aboutActivity.class);
		// The version text is the app name, a space, then 4.01.
		assertEquals(about.getString(R.string.app_name) + " 4.01", text(about, R.id.textver));
		press(about, "Back");
		assertTrue(about.isFinishing());
	}
}
