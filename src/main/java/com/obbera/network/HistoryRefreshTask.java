package com.obbera.network;

import android.app.Activity;

/**
 * Fetches the user's transaction log for a swipe refresh (no dialog; the caller's spinner shows
 * progress) and reports code and body to the listener (see LogHistoryTask).
 */
public class HistoryRefreshTask extends LogHistoryTask {

    public static String logTag = "UserTransactionLogsRefresh";

    public HistoryRefreshTask(Activity act, ResponseListener listener) {
        // A null dialog means nothing is shown; onPostExecute's null check then dismisses nothing.
        super(act, listener, logTag, null);
    }
}
