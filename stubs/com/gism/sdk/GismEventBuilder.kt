// Stand-in for the attribution SDK's event builders (not served here): one builder for every
// event type, keeping each value under its setter's name.
package com.gism.sdk

class GismEventBuilder private constructor(private val type: String) {
    private val values = linkedMapOf<String, Any>()

    data class GismEvent(val type: String, val values: Map<String, Any>)

    fun isRegisterSuccess(value: Boolean) = apply { values["isRegisterSuccess"] = value }
    fun registerType(value: String) = apply { values["registerType"] = value }
    fun isPaySuccess(value: Boolean) = apply { values["isPaySuccess"] = value }
    fun payChannelName(value: String) = apply { values["payChannelName"] = value }
    fun payAmount(value: Float) = apply { values["payAmount"] = value }
    fun contentName(value: String) = apply { values["contentName"] = value }
    fun level(value: Int) = apply { values["level"] = value }
    fun build() = GismEvent(type, values.toMap())

    companion object {
        fun onRegisterEvent() = GismEventBuilder("register")
        fun onPayEvent() = GismEventBuilder("pay")
        fun onUpgradeEvent() = GismEventBuilder("upgrade")
    }
}
