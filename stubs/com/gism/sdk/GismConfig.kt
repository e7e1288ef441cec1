// Stand-in for the attribution SDK's configuration (not served here).
package com.gism.sdk

import android.app.Application

data class GismConfig(val application: Application, val appID: String?, val appName: String?, val appChannel: String?) {
    class Builder(private val application: Application) {
        private var appID: String? = null
        private var appName: String? = null
        private var appChannel: String? = null

        fun appID(value: String) = apply { appID = value }
        fun appName(value: String) = apply { appName = value }
        fun appChannel(value: String) = apply { appChannel = value }
        fun build() = GismConfig(application, appID, appName, appChannel)
    }

    companion object {
        fun newBuilder(application: Application) = Builder(application)
    }
}
