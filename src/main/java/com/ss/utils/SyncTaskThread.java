/*
 * Runs a FIFO queue of tasks on one worker thread: each task's preRunInBackground runs on the
 * worker, then the task is posted to a Handler bound to the thread that built this object, which
 * therefore needs a Looper. push starts the worker on demand and it exits once the queue is empty.
 */
package com.ss.utils;

import android.os.Handler;

import java.util.LinkedList;

public class SyncTaskThread {
	private volatile Thread thread = null;
	private int priority = Thread.NORM_PRIORITY;
	private LinkedList<SyncTask> queue = new LinkedList<SyncTask>();
	private Handler handler = new Handler();

	public abstract static class SyncTask implements Runnable {
		/**
		 * Set while queued, so pushing the same task twice queues it once and cancel can tell
		 * whether it is still pending.
		 */
		private boolean inQ = false;
		public final boolean isWaiting() { 
			return this.inQ; 
		}
		public abstract void preRunInBackground();
	}

	public SyncTaskThread() {
	}

	public SyncTaskThread(int priority) {
		this.priority = priority;
	}

	public int queueSize() {
		return this.queue.size();
	}

	public Handler getHandler() {
		return this.handler;
	}

	public synchronized void push(SyncTask task) {
		if (!task.inQ) {
			this.queue.add(task);
			task.inQ = true;
		}
		if (this.queue.size() > 0) {
			start();
		} else {
			thread = null;
		}
	}
	
	public synchronized void cancel(SyncTask task) {
		if (task.inQ) {
			this.queue.remove(task);
			task.inQ = false;
		}
	}
	
	private synchronized SyncTask pop() {
		if (this.queue.size() > 0) {
			SyncTask task = this.queue.remove(0);
			task.inQ = false;
			return task;
		} else {
			return null;
		}
	}

	private void start() {
		if (thread == null || !thread.isAlive()) {
			thread = new Thread() {
				@Override
				public void run() {
					// Clearing thread, by terminate or by the empty-queue exit, ends this loop at
					// its next check.
					while (thread == this) {
						if (queue.size() > 0) {
							SyncTask task = pop(); 
							if (task != null) {
								task.preRunInBackground();
								handler.post(task);
							}
						} else {
							// Checked again under push's lock: either a task came in, or thread is
							// cleared so that push starts a new one.
							synchronized (SyncTaskThread.this) {
								if (queue.size() > 0) continue;
								if (thread == this) thread = null;
							}
							break;
						}
					}
				}
			};
			thread.setPriority(priority);
			thread.start();
		}
	}

	public void terminate() {
		thread = null;
	}
}
