/*
 * Timer that stores the task instead of scheduling it. tick runs the task synchronously the given
 * number of times, then idles the main looper so posted screen updates land. cancel records that
 * it was called.
 */
package com.brarilia.apps.thecallfaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/** A Timer for the call screens whose task runs only when a test ticks it. */
class ManualTimer extends Timer {

	TimerTask task;
	boolean cancelled;

	/**
	 * Only this three-argument overload is captured; the task runs only when tick is called.
	 */
	@Override
	public void schedule(TimerTask task, long delay, long period) {
		this.task = task;
	}

	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}

	void tick(int times) {
		for (int i = 0; i < times; i++) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
