package edu.gallavan.studiokit.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class DelayedBroadcaster {
	private static Context mContext;
	
	private static DelayedBroadcaster broadcaster = null;
	
	public static DelayedBroadcaster getInstance(Context context) {
		if (broadcaster == null) {
			broadcaster = new DelayedBroadcaster();
		}
		// The context is static and replaced on every call, so pending tasks broadcast through the
		// latest context.
		mContext = context;
		return broadcaster;
	}

    /**
     * Broadcast an intent after sleeping for a certain number of milliseconds.
     *
     * @param delay the amount of time to wait in milliseconds
     * @param intent the intent to broadcast
     *
     */
    public void sendDelayedBroadcast(Integer delay, Intent intent) {
        // A null delay or a null intent drops the request silently.
        if ((delay != null) && (intent != null)) {
            DelayedTask task = new DelayedTask(delay, intent);
            // On the pool, so a long delay holds back neither a shorter one nor other tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
	
	private class DelayedTask extends AsyncTask<Void, Void, Void> {
        private final Integer mSleep;
        private final Intent mIntent;
		
		public DelayedTask(Integer sleep, Intent intent) {
			super();
			mSleep = sleep;
            mIntent = intent;
		}

		@Override
		protected Void doInBackground(Void... params) {
		    try {
				// Runs off the main thread; if sleep is interrupted or rejects the delay, the
				// broadcast is sent early.
				Thread.sleep(mSleep);
			} catch (Exception e) {
				// Nothing to do here
			}
		    mContext.sendBroadcast(mIntent);
		    return null;
		}

	}

}
