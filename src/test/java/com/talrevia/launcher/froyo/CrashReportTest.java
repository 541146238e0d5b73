/*
 * Crashes a background thread after a first start and expects a report file in the app's data
 * directory. A second start must show that report in an alert titled "Bug Report" and delete the
 * file once shown. The positive button then sends the same text as a plain-text mail and finishes
 * the launcher.
 */
package com.talrevia.launcher.froyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

/**
 * The crash report (job 16): an uncaught exception writes the report, the next start shows it
 * and mails it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends LauncherTestBase {

	@Test
	public void uncaughtExceptionIsReportedAtTheNextStartAndMailed() throws Exception {
		startLauncher();
		// The exception escapes a fresh thread, so it goes to the uncaught-exception handler
		// instead of failing the test; join waits until that thread has ended.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom", new IOException("disk full"));
		});
		crash.start();
		crash.join();
		File report = new File(app.getApplicationInfo().dataDir, "kslauncher_bug.txt");
		assertTrue("no report written", report.exists());

		Activity launcher = startLauncher();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bug Report", shadowOf(dialog).getTitle().toString());
		String text = shadowOf(dialog).getMessage().toString();
		// The report puts each exception's class and message on lines of their own, and the cause
		// appears as well.
		assertTrue(text, text.contains("java.lang.IllegalStateException\nboom\n"));
		assertTrue(text, text.contains("java.io.IOException\ndisk full\n"));
		assertFalse("report not deleted once shown", report.exists());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent mail = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		// The mail body must equal the shown message exactly.
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(launcher.isFinishing());
	}
}
