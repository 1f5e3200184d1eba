/*
 * Checks three behaviours under Robolectric: which callback each button of the two-button alert
 * runs, that showAlert's callback runs on cancel only when its boolean is true, and that
 * MyDebugger.print reaches the log only after setDebug(true). Each dialog is taken as the latest
 * one shown and acted on. The main looper is then idled so queued work runs before the assertions.
 */
package com.peldatra.libreria.utilita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * AlertUtility's alerts run their callbacks; MyDebugger logs only while debug is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertUtilityTest {

	private final List<String> calls = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void twoButtonAlertRunsYesAndNo() {
		// A separate alert is shown for each button, so calls must read "si" then "no". Wrong
		// wiring would swap or duplicate the entries.
		AlertUtility.getInstance().showTwoButtonAlert(activity, "Riprovare?", () -> calls.add("si"), () -> calls.add("no"), false);
		press(AlertDialog.BUTTON_POSITIVE);
		AlertUtility.getInstance().showTwoButtonAlert(activity, "Riprovare?", () -> calls.add("si"), () -> calls.add("no"), false);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("si", "no"), calls);
	}

	@Test
	public void showAlertRunsCallbackOnCancelOnlyWithDoneNotFired() {
		AlertUtility.getInstance().showAlert(activity, "Fatto", true, () -> calls.add("fired"));
		cancel();
		AlertUtility.getInstance().showAlert(activity, "Fatto", false, () -> calls.add("not fired"));
		cancel();
		assertEquals(Arrays.asList("fired"), calls);
	}

	@Test
	public void myDebuggerLogsOnlyWhileDebugIsOn() {
		// ShadowLog is cleared first, so entries from earlier tests cannot affect the check that
		// "spento" is absent.
		ShadowLog.reset();
		MyDebugger.setDebug(false);
		MyDebugger.print("spento");
		MyDebugger.setDebug(true);
		MyDebugger.print("acceso");
		List<String> logged = ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.toList());
		assertTrue(logged.contains("acceso"));
		assertFalse(logged.contains("spento"));
	}

	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling runs any work the click posted to the main looper, so the callback has run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void cancel() {
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
