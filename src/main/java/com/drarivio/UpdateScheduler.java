/*
 * Starts a new thread for every scheduled task; getInstance lazily creates one shared scheduler.
 */
package com.drarivio;

final class UpdateScheduler
{
	private static UpdateScheduler instance;

	static synchronized UpdateScheduler getInstance() {
		if (instance == null)
			instance = new UpdateScheduler();
		return instance;
	}

	void schedule(Runnable task) {
		new Thread(task).start();
	}
}
