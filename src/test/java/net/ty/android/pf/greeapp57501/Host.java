package net.ty.android.pf.greeapp57501;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import server.GameServer;

/**
 * The host's part that Robolectric leaves out: it starts each activity that the app starts,
 * hands results back to the caller, ends finished activities, and runs the clock while the app's
 * background tasks run for real, and has each SoundPool report its sounds loaded. It prints what
 * each screen shows.
 */
public class Host extends ExternalResource {
	/**
	 * Each step runs 20 ms of the app's clock.
	 */
	private static final long STEP = 20;

	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Kept parallel to running: index i holds the request code of running's i-th activity, or -1
	 * when no result was asked for.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * The dialog printed last, so that each dialog is printed once.
	 */
	private Dialog lastDialog = null;

	/** The stand-in game server, and the app's server setting pointed at it. */
	public GameServer server;

	@Override
	protected void before() {
		server = GameServer.start();
		// Set before any activity starts, because the app reads its server address from here.
		USDragonApplication.AppUrl = server.url();
		// A new process: the main screen's controller and the session start empty.
		try {
			// The controller is a static singleton that outlives a test. Clearing it makes each
			// test start as a fresh process would.
			java.lang.reflect.Field instance = USDMainViewController.class.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		USDragonApplication.cookiestr = null;
		USDragonActivity.myWebView = null;
	}

	@Override
	protected void after() {
		server.stop();
	}

	public static void print(String line) {
		System.out.println("[app] " + line);
	}

	public <T extends Activity> T start(Class<T> type) {
		start(new Intent(RuntimeEnvironment.getApplication(), type), -1);
		return type.cast(top());
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			print("activity " + type.getSimpleName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			running.add(controller);
			requestCodes.add(requestCode);
			// setup() runs create, start, resume and visible, so the activity is the top and
			// showing when this returns.
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app from its launcher and runs it until the signed-in main screen shows its top page. */
	public USDragonActivity signIn() {
		start(StartActivity.class);
		// String.valueOf because getUrl may be null while the first page loads.
		if (!until(() -> top() instanceof USDragonActivity && String.valueOf(USDragonActivity.myWebView.getUrl()).endsWith("/top"))) {
			throw new AssertionError("not signed in");
		}
		// Two more seconds of the app's clock, so work started on reaching /top has run.
		run(2000);
		return top(USDragonActivity.class);
	}

	public Activity top() {
		return running.isEmpty() ? null : running.get(running.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		return type.cast(top());
	}

	/** Runs the app for ms milliseconds of its clock. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += STEP) {
			try {
				// A real 2 ms pause per 20 ms step lets the app's background threads run and post
				// back. Without it the clock would race ahead of their answers.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			settle();
		}
	}

	/** Runs the app until the condition holds; false after ten seconds of real time. */
	public boolean until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// The condition is checked before each step, so one that already holds costs no time.
			while (!condition.call()) {
				// Ten seconds of real time. At 2 ms of sleep per step that is at most 5000 steps,
				// or 100 s of the app's clock.
				if (System.currentTimeMillis() > end) {
					return false;
				}
				run(STEP);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	private void settle() {
		Activity top = top();
		if (top != null) {
			ShadowActivity.IntentForResult next;
			// Each activity the top started since the last step is started now, in order, and
			// becomes the new top. Intents without a component are only printed.
			while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent() != null) {
					start(next.intent, next.requestCode);
				} else {
					print("intent " + next.intent);
				}
			}
		}
		// Walking backwards means removing index i leaves the indexes still to visit unchanged.
		for (int i = running.size() - 1; i >= 0; i--) {
			Activity activity = running.get(i).get();
			if (activity.isFinishing()) {
				int requestCode = requestCodes.remove(i);
				running.remove(i).pause().stop().destroy();
				print("finished " + activity.getClass().getSimpleName());
				// A result goes back only for a request code of 0 or more and only when an
				// activity lies below. It goes to the one directly under the finished activity.
				if (requestCode >= 0 && i > 0) {
					shadowOf(running.get(i - 1).get()).callOnActivityResult(requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Printed when it first shows; the same dialog on later steps is skipped.
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			print("dialog " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
		}
	}

	/** The user leaves the top activity for another app and comes back to it. */
	public void leaveAndReturn() {
		running.get(running.size() - 1).pause().stop().restart().resume(); // restart() runs onRestart and onStart
	}

	/** The dialog on screen, or null. */
	public static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog that still shows counts, so a dismissed latest dialog gives null.
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** The popup window on screen, or null. */
	public static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** The browser of a WebView of the app. */
	public static HostWebView browser(WebView view) {
		return (HostWebView) org.robolectric.shadow.api.Shadow.extract(view);
	}

	public static void click(View view) {
		view.performClick();
	}

	/** A device's SoundPool reports each sound loaded soon after load(); Robolectric's only when told. */
	@Implements(SoundPool.class)
	public static class DeviceSoundPool extends ShadowSoundPool {
		@Implementation
		protected int load(Context context, final int resId, int priority) {
			int id = super.load(context, resId, priority);
			// Posted, not called at once, so the loaded callback comes after load() has returned
			// the id the caller stores.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					notifyResourceLoaded(resId, true);
				}
			});
			return id;
		}
	}
}
