package com.dralenia.qwb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dralenia.qwb.db.DBHelper;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against a fresh backend replacement on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("qwb.server", backend.url());
		HttpDataManager.DOMAIN = backend.url();
		// The app's singletons keep the first context they saw; each test has a new application.
		for (Class<?> c : new Class<?>[]{HttpDataManager.class, MyPreference.class, DBHelper.class, DataBaseDataManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds: the app's worker threads report through Handlers. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok = condition.call();
			if (ok != null && ok) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity that {@code from} started, created and resumed as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<T> c = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(c, next[0]).setup().get();
	}
}
