/*
 * Checks that GsmUtils configures the attribution SDK, and that each helper call becomes the event
 * the SDK records, in call order.
 */
package com.tordanor.app.utils

import com.gism.sdk.GismEventBuilder.GismEvent
import com.gism.sdk.GismSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GsmUtilsTest {
    @Test
    fun eachCallReachesTheAttributionSdk() {
        val app = RuntimeEnvironment.getApplication()
        GsmUtils.init(app)
        val config = GismSDK.config!!
        assertEquals(listOf(app, "YOUR_GISM_APP_ID", "dqtiyu", "douyin"),
            listOf(config.application, config.appID, config.appName, config.appChannel))
        assertTrue(GismSDK.debug)

        // Clearing the list here means only the calls below are compared.
        GismSDK.events.clear()
        GsmUtils.onRegister(false)
        // Amounts of 0 and -5 record no pay event; a positive amount records one, marked
        // successful.
        GsmUtils.onPay(0f)
        GsmUtils.onPay(-5f)
        GsmUtils.onPay(30f, "ali", "vip")
        // onUpgrade with no level reports level 0, and registration is always reported with type
        // android.
        GsmUtils.onUpgrade()
        GsmUtils.onAppOpen()
        GsmUtils.onAppExit()
        assertEquals(listOf(
            GismEvent("register", mapOf("isRegisterSuccess" to false, "registerType" to "android")),
            GismEvent("pay", mapOf("isPaySuccess" to true, "payChannelName" to "ali", "payAmount" to 30f, "contentName" to "vip")),
            GismEvent("upgrade", mapOf("level" to 0)),
            "launchApp",
            "exitApp"
        ), GismSDK.events)
    }
}
