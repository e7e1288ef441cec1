/*
 * Holds one replaceable listener, and post passes each key/value pair to it synchronously.
 */
package com.example.sport_live

object EventBus {
    var listener: (String, String) -> Unit = { _, _ -> }

    fun post(key: String, value: String) {
        listener(key, value)
    }
}
