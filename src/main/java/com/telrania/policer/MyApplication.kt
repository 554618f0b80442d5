/*
 * Application subclass that, on startup, stores itself as a process-wide instance and configures
 * the Parse client, and installs MultiDex while attaching its base context. Its companion object
 * lazily builds one Retrofit client with a Gson converter on a fixed base URL.
 */
package com.telrania.policer

import android.content.Context
import androidx.multidex.MultiDex
import com.dailystudio.app.DevBricksApplication
import com.parse.Parse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MyApplication : DevBricksApplication() {

    override fun onCreate() {
        super.onCreate()
        // getInstance returns null until this assignment runs.
        mInstance = this

        Parse.initialize(Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APP_ID")
                .clientKey("")
                .server("http://parse-server.example:1337/parse")
                .build()
        )

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate.
        MultiDex.install(base)
    }

    companion object {

        /**
         * Retrofit requires the base URL to end with a slash.
         */
        private val BASE_URL = "http://parse-server.example:1337/parse/"

        private var mInstance: MyApplication? = null
        private var retrofit: Retrofit? = null

        @Synchronized
        fun getInstance(): MyApplication? {
            return mInstance
        }

        val retrofitInstance: Retrofit
            get() {
                // Built on first access, then reused for every later call.
                if (retrofit == null) {
                    retrofit = Retrofit.Builder().baseUrl(BASE_URL)
                            .addConverterFactory(GsonConverterFactory.create()).build()
                }
                return retrofit!!
            }
    }


}
