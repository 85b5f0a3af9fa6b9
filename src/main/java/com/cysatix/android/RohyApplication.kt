package com.cysatix.android

import android.app.Application

class RohyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /** The running application; AppViewModel opens the session store with it. */
        lateinit var instance: RohyApplication
            private set
    }
}
