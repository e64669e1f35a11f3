package com.obbera.network;

/**
 * Receives a task's result on the UI thread: the task's tag, the HTTP status (105 for a timeout,
 * 0 when nothing came back) and the raw body.
 */
public interface ResponseListener {
    /**
     * FromClass carries the task's tag, not a class name.
     */
    void onResponse(String FromClass, int status, String jsonResponse);
}
