package com.cysatix.android.data

import okhttp3.Call

// Cancels the underlying HTTP call when the waiting coroutine is cancelled.
private class CallCancellation(
    private val call: Call
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so every completion path, not just cancellation, cancels the call.
     */
    override fun invoke(throwable: Throwable?) {
        call.cancel()
    }
}
