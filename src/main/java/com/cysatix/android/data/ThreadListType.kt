/*
 * Carries the generic type List<ChatThread> so that gson can decode thread arrays.
 */
package com.cysatix.android.data

import com.google.gson.reflect.TypeToken
import com.cysatix.android.core.ChatThread

private class ThreadListType : TypeToken<List<ChatThread>>()
