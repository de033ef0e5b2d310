package com.wellalia.campuswifi.listener;

import com.wellalia.campuswifi.model.Result;

/**
 * Receives the result of a manager's request, on the main thread.
 */
public interface HttpRequestListener {
    void onResponse(Result result);
}
