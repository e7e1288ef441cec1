// Stand-in for the ad-conversion SDK (not served here; an ad service): records what it is given
// and reports nothing.
package com.bytedance.ads.convert

import android.app.Activity
import android.app.Application
import com.bytedance.ads.convert.config.BDConvertConfig

object BDConvert {
    var application: Application? = null
    var config: BDConvertConfig? = null
    val launchEvents = mutableListOf<Activity>()

    fun init(application: Application, config: BDConvertConfig) {
        this.application = application
        this.config = config
    }

    fun sendLaunchEvent(activity: Activity) {
        launchEvents.add(activity)
    }
}
