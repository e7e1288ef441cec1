package com.example.sport_live

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Starts the app with Robolectric as its Android host: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    companion object {
        /** Before the app is created, so App's own log is printed too. */
        @JvmStatic
        @BeforeClass
        fun printLogcat() {
            ShadowLog.stream = System.out
        }
    }

    @Test
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
}
