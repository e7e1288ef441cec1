// Stand-in for the ad-conversion SDK's configuration (not served here).
package com.bytedance.ads.convert.config

class BDConvertConfig {
    var autoSendLaunchEvent = false
    var enableLog = false
    var playSessionEnable = false
    var enableOAID = false
}
