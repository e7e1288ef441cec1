/*
 * Configures GismSDK from three fixed constants and reports app events to it. init builds the
 * config and passes it to GismSDK.init. The register, pay and upgrade helpers each build one event
 * and hand it to GismSDK.onEvent. The open and exit helpers call the SDK's launch and exit hooks
 * directly.
 */
package com.tordanor.app.utils

import android.app.Application
import com.gism.sdk.GismConfig
import com.gism.sdk.GismEventBuilder
import com.gism.sdk.GismSDK

object GsmUtils {

    const val APP_ID = "YOUR_GISM_APP_ID"           // appID
    const val APP_NAME = "dqtiyu"           // appName
    const val APP_CH = "douyin"           // 渠道

    fun init(app: Application) {
        val config = GismConfig.newBuilder(app)
            .appID(APP_ID)
            .appName(APP_NAME)
            .appChannel(APP_CH)
            .build()
        GismSDK.init(config)
        GismSDK.debug()
    }

    // 注册
    fun onRegister(success: Boolean = true) {
        // The register type is always "android", and success defaults to true.
        GismSDK.onEvent(
            GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(success)
                .registerType("android")
                .build()
        )
    }

    // 充值
    fun onPay(amount: Float, type: String = "wx", contentName: String = "deposit") {
        // Zero or negative amounts send nothing, e.g. onPay(0f) returns here. Sent payments are
        // always marked successful.
        if (amount <= 0) return

        GismSDK.onEvent(
            GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payChannelName(type)
                .payAmount(amount)
                .contentName(contentName)
                .build()
        )
    }

    // 更新
    fun onUpgrade() {
        // The upgrade event always carries level 0.
        GismSDK.onEvent(
            GismEventBuilder.onUpgradeEvent()
                .level(0)
                .build()
        )

    }

    // 记录APP打开
    fun onAppOpen() { GismSDK.onLaunchApp() }
    // 记录APP退出
    fun onAppExit() { GismSDK.onExitApp() }

    fun event() {
    }
}
