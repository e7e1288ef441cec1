// Stand-in for the attribution SDK (not served here; an attribution service): records what it is
// given and reports nothing.
package com.gism.sdk

object GismSDK {
    var config: GismConfig? = null
    var debug = false
    /** Each event reported, the app's launches and exits as "launchApp" and "exitApp". */
    val events = mutableListOf<Any>()

    fun init(config: GismConfig) {
        this.config = config
    }

    fun debug() {
        debug = true
    }

    fun onEvent(event: GismEventBuilder.GismEvent) {
        events.add(event)
    }

    fun onLaunchApp() {
        events.add("launchApp")
    }

    fun onExitApp() {
        events.add("exitApp")
    }
}
