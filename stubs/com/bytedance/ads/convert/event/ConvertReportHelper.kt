// Stand-in for the ad-conversion SDK's event reporter (not served here; an ad service): records
// each event, its name first, then its values in the order given.
package com.bytedance.ads.convert.event

import org.json.JSONObject

object ConvertReportHelper {
    val events = mutableListOf<List<Any?>>()

    fun onEventRegister(type: String, isSuccess: Boolean) {
        events.add(listOf("register", type, isSuccess))
    }

    fun onEventV3(eventName: String, params: JSONObject) {
        events.add(listOf(eventName, params))
    }

    fun onEventPurchase(
        productName: String, contentName: String, orderId: String, count: Int,
        payType: String, currency: String, isSuccess: Boolean, amount: Int
    ) {
        events.add(listOf("purchase", productName, contentName, orderId, count, payType, currency, isSuccess, amount))
    }
}
