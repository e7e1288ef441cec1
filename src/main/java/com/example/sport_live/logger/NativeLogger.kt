/*
 * Writes messages to Logcat and, once init has stored a MethodChannel, also sends them to the
 * Flutter side through invokeMethod. Log entries go out as "onNativeLog" and free-form events as
 * "onNativeData". Both payloads are HashMaps stamped with System.currentTimeMillis(). The channel
 * lives in companion state shared by every caller. Before init, sendLog only reaches Logcat and
 * sendData does nothing at all. The d, i, w and e helpers just fix the level string passed to
 * sendLog.
 */
package com.example.sport_live.logger

import android.util.Log
import io.flutter.plugin.common.MethodChannel

/**
 * 原生日志和数据传输工具类
 * 用于向Flutter调试控制台发送原生日志和接收的数据
 */
class NativeLogger {
    companion object {
        /**
         * Holds one shared channel for the whole process, and each init call replaces the previous
         * one.
         */
        private var channel: MethodChannel? = null
        private const val TAG = "NativeLogger"

        /**
         * 初始化日志记录器
         * @param methodChannel Flutter与原生通信的MethodChannel
         */
        fun init(methodChannel: MethodChannel) {
            channel = methodChannel
            Log.i(TAG, "NativeLogger初始化完成，可以向Flutter发送日志")
            // The channel is set before this call, so this first message also reaches Flutter.
            sendLog("INFO", "NativeLogger初始化完成", null)
        }

        /**
         * 发送日志到Flutter调试控制台
         * @param level 日志级别: DEBUG, INFO, WARNING, ERROR
         * @param message 日志消息
         * @param data 可选的额外数据
         */
        fun sendLog(level: String, message: String, data: Any?) {
            // 同时在原生日志系统中输出
            when(level) {
                "DEBUG" -> Log.d(TAG, message)
                "INFO" -> Log.i(TAG, message)
                "WARNING" -> Log.w(TAG, message)
                "ERROR" -> Log.e(TAG, message)
                else -> Log.d(TAG, message)
            }

            // 如果channel已初始化，向Flutter发送日志
            if (channel != null) {
                // Any exception from building or sending the map is caught and written to Logcat
                // only, so a logging failure never propagates to the caller.
                try {
                    val logData = HashMap<String, Any?>().apply {
                        put("level", level)
                        put("message", message)
                        put("timestamp", System.currentTimeMillis())
                        put("tag", TAG)
                        // A null data adds no "data" key at all, so the receiver sees the key as
                        // absent rather than null.
                        if (data != null) {
                            put("data", data)
                        }
                    }
                    channel?.invokeMethod("onNativeLog", logData)
                } catch (e: Exception) {
                    Log.e(TAG, "向Flutter发送日志失败: ${e.message}")
                }
            }
        }

        /**
         * 向Flutter发送数据
         * @param eventType 事件类型，用于Flutter端识别数据类型
         * @param data 要发送的数据
         */
        fun sendData(eventType: String, data: Any?) {
            // Unlike sendLog, this writes nothing to Logcat when the channel is unset.
            if (channel != null) {
                try {
                    val eventData = HashMap<String, Any?>().apply {
                        put("eventType", eventType)
                        put("timestamp", System.currentTimeMillis())
                        if (data != null) {
                            put("data", data)
                        }
                    }
                    channel?.invokeMethod("onNativeData", eventData)
                    // This Logcat line is written only when invokeMethod returned without
                    // throwing.
                    Log.d(TAG, "向Flutter发送数据: eventType=$eventType, data=$data")
                } catch (e: Exception) {
                    Log.e(TAG, "向Flutter发送数据失败: ${e.message}")
                }
            }
        }

        /**
         * 发送Debug级别日志
         */
        fun d(message: String, data: Any? = null) {
            sendLog("DEBUG", message, data)
        }

        /**
         * 发送Info级别日志
         */
        fun i(message: String, data: Any? = null) {
            sendLog("INFO", message, data)
        }

        /**
         * 发送Warning级别日志
         */
        fun w(message: String, data: Any? = null) {
            sendLog("WARNING", message, data)
        }

        /**
         * 发送Error级别日志
         */
        fun e(message: String, data: Any? = null) {
            // These level strings match the branches in sendLog, and any other string would fall
            // back to Log.d.
            sendLog("ERROR", message, data)
        }
    }
}
