/*
 * Bridges a Flutter MethodChannel to the ByteDance conversion SDK so Dart code can initialise it
 * and report registration, custom, purchase and launch events. The static registerWith builds one
 * plugin instance, stores the Context and optional Activity it is given, binds the channel, and
 * hands that channel to NativeLogger. Each incoming call goes through onMethodCall, which routes
 * by method name, reads arguments with defaults, calls the SDK, and replies through a wrapper that
 * logs every outcome under a per-call id. Calls that need the Activity fail with ACTIVITY_NULL
 * when registration received none. Exceptions in any branch become channel errors instead of
 * escaping to Flutter.
 */
package com.example.sport_live

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.example.sport_live.logger.NativeLogger
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * 字节跳动转化SDK Flutter插件
 * 
 * 提供字节跳动转化SDK的 Flutter 接口
 * 支持事件上报、购买事件、注册事件等
 */
class ByteDanceConvertPlugin : MethodChannel.MethodCallHandler {
    /**
     * Assigned only inside registerWith; reading it on an instance that was not set up there
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Used for the package name in log payloads and as the source of the Application passed to
     * BDConvert.init.
     */
    private lateinit var applicationContext: Context
    private val TAG = "ByteDanceConvertPlugin"
    
    // 通道名称
    companion object {
        /**
         * The Dart side must open a MethodChannel with exactly this name, or its calls never reach
         * this handler.
         */
        private const val CHANNEL_NAME = "com.example.sport_live/bytedance_convert"
        
        /**
         * 注册插件到FlutterEngine
         */
        fun registerWith(flutterEngine: FlutterEngine, context: Context, activity: Activity?) {
            Log.d("ByteDanceConvertPlugin", "注册插件开始")
            Log.i("ByteDanceConvertPlugin", "Flutter引擎: $flutterEngine")
            Log.i("ByteDanceConvertPlugin", "上下文: $context")
            Log.i("ByteDanceConvertPlugin", "Activity: $activity")
            
            // Registration failures are only logged, never rethrown, so the caller cannot tell a
            // failed registration from a successful one.
            try {
                val plugin = ByteDanceConvertPlugin()
                plugin.applicationContext = context
                plugin.activity = activity
                // The channel is created first, then the handler is attached, and only then is the
                // same channel given to NativeLogger, so all three share one instance.
                plugin.channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_NAME)
                plugin.channel.setMethodCallHandler(plugin)
                
                // 初始化 NativeLogger
                NativeLogger.init(plugin.channel)
                
                Log.d("ByteDanceConvertPlugin", "插件注册成功 - 通道名称: $CHANNEL_NAME")
                Log.i("ByteDanceConvertPlugin", "插件实例已创建并初始化完成")
                
            } catch (e: Exception) {
                Log.e("ByteDanceConvertPlugin", "插件注册失败: ${e.message}")
                Log.e("ByteDanceConvertPlugin", "错误堆栈: ${Log.getStackTraceString(e)}")
                e.printStackTrace()
            }
        }
    }
    
    // Activity引用，用于初始化SDK和发送事件
    private var activity: Activity? = null
    
    /**
     * Every path through this method ends in exactly one call on wrappedResult, which forwards it
     * to the original result.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // 添加请求ID，用于跟踪请求流程
        val requestId = System.currentTimeMillis()
        
        // requestId is the wall-clock time in milliseconds and only labels log lines; two calls in
        // the same millisecond get the same id.
        Log.d(TAG, "📲 接收到来自Flutter的请求 [请求ID:$requestId] - 方法: ${call.method}")
        Log.d(TAG, "📄 请求参数 [请求ID:$requestId]: ${call.arguments}")
        Log.i(TAG, "💻 当前线程 [请求ID:$requestId]: ${Thread.currentThread().name}")
        
        // 创建自定义Result包装器，添加日志
        val wrappedResult = object : MethodChannel.Result {
            // Each wrapper method logs before forwarding to the real result and logs completion
            // after it, so a missing completion line means the forward itself failed.
            override fun success(resultData: Any?) {
                Log.d(TAG, "✅ 请求成功 [请求ID:$requestId] - 方法: ${call.method}")
                Log.d(TAG, "📤 返回到Flutter的数据 [请求ID:$requestId]: $resultData")
                result.success(resultData)
                Log.i(TAG, "🔚 请求完成 [请求ID:$requestId] - 方法: ${call.method}")
            }
            
            // errorDetails is logged only when present, but is always forwarded as given, null
            // included.
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                Log.e(TAG, "❌ 请求失败 [请求ID:$requestId] - 方法: ${call.method}")
                Log.e(TAG, "🔴 错误代码 [请求ID:$requestId]: $errorCode, 错误信息: $errorMessage")
                if (errorDetails != null) {
                    Log.e(TAG, "📋 错误详情 [请求ID:$requestId]: $errorDetails")
                }
                result.error(errorCode, errorMessage, errorDetails)
                Log.i(TAG, "🔚 请求完成(错误) [请求ID:$requestId] - 方法: ${call.method}")
            }
            
            override fun notImplemented() {
                Log.w(TAG, "⚠️ 未实现的方法 [请求ID:$requestId] - 方法: ${call.method}")
                result.notImplemented()
                Log.i(TAG, "🔚 请求完成(未实现) [请求ID:$requestId] - 方法: ${call.method}")
            }
        }
        
        // This outer try catches exceptions raised outside the per-method try blocks and replies
        // with UNKNOWN_ERROR.
        try {
            Log.i(TAG, "🚀 开始处理请求 [请求ID:$requestId] - 方法: ${call.method}")
            
            // The strings matched here are the method names the Dart side must send; any other
            // name falls to the else branch.
            when (call.method) {
                // 初始化SDK（使用注册插件时传入的Activity）
                "initWithActivity" -> {
                    try {
                        Log.d(TAG, "🔧 准备初始化SDK(带Activity) [请求ID:$requestId]")
                        
                        // 从插件中获取注册时传入的 Activity，而不是从参数中获取
                        val currentActivity = activity
                        // The Activity comes from the field set at registration, never from the
                        // call arguments, so Dart cannot supply one.
                        Log.i(TAG, "🔍 当前Activity状态 [请求ID:$requestId]: ${currentActivity != null}")
                        
                        // 记录初始化开始日志
                        NativeLogger.i("开始初始化ByteDance SDK", mapOf(
                            "requestId" to requestId,
                            "method" to "initWithActivity",
                            "hasActivity" to (currentActivity != null),
                            "packageName" to applicationContext.packageName,
                            "appId" to "YOUR_APP_ID"
                        ))
                        
                        // return leaves onMethodCall entirely after the error reply, so the SDK is
                        // not touched without an Activity.
                        if (currentActivity == null) {
                            Log.e(TAG, "❌ Activity 为空，无法初始化 [请求ID:$requestId] - 请检查Activity是否已传递给插件")
                            wrappedResult.error("ACTIVITY_NULL", "Activity is null", null)
                            return
                        }
                        
                        // 使用配置方式初始化SDK
                        Log.d(TAG, "⏳ 开始使用配置方式初始化ByteDance SDK [请求ID:$requestId]")
                        // The SDK gets the Application derived from the stored context, not the
                        // Activity checked above; if that context's applicationContext is not an
                        // Application, the cast throws ClassCastException and the catch below
                        // replies INIT_ERROR.
                        Log.d(TAG, "📦 应用上下文 [请求ID:$requestId]: $applicationContext")
                        
                        // 获取Application对象
                        val application = applicationContext.applicationContext as Application
                        Log.d(TAG, "📱 获取到Application对象: $application [请求ID:$requestId]")
                        
                        // 创建SDK配置
                        val config = BDConvertConfig().apply {
                            // 开启自动发送启动事件
                            autoSendLaunchEvent = true
                            // 开启调试日志
                            enableLog = true
                            // 开启心跳事件
                            playSessionEnable = true
                            // 开启OAID收集
                            enableOAID = true
                        }
                        
                        // The app id is not part of this config; these lines only echo the four
                        // flags that were set.
                        Log.d(TAG, "📋 SDK配置信息 [请求ID:$requestId]:")
                        Log.d(TAG, "   - 应用ID: 从AndroidManifest.xml获取")
                        Log.d(TAG, "   - 自动发送启动事件: ${config.autoSendLaunchEvent}")
                        Log.d(TAG, "   - 启用调试日志: ${config.enableLog}")
                        Log.d(TAG, "   - 启用心跳事件: ${config.playSessionEnable}")
                        Log.d(TAG, "   - 启用OAID收集: ${config.enableOAID}")
                        
                        // 使用配置初始化 SDK
                        BDConvert.init(application, config)
                        
                        Log.d(TAG, "✅ ByteDance SDK初始化成功 [请求ID:$requestId]")
                        Log.i(TAG, "🎉 字节跳动转化SDK初始化完成 [请求ID:$requestId]")
                        
                        // This map is both the reply to Dart and the payload logged through
                        // NativeLogger; autoSendLaunchEvent is read back from the config rather
                        // than hard-coded.
                        val successData = HashMap<String, Any>()
                        successData["status"] = "success"
                        successData["message"] = "字节跳动转化SDK初始化成功"
                        successData["requestId"] = requestId
                        successData["timestamp"] = System.currentTimeMillis()
                        successData["sdkInitialized"] = true
                        successData["activityUsed"] = true
                        successData["configUsed"] = true
                        successData["autoSendLaunchEvent"] = config.autoSendLaunchEvent
                        
                        // 记录初始化成功日志
                        NativeLogger.i("ByteDance SDK初始化成功", successData)
                        
                        wrappedResult.success(successData)
                    } catch (e: Exception) {
                        // Any exception from the Application cast, config setup or BDConvert.init
                        // lands here.
                        Log.e(TAG, "❌ 调用ByteDance SDK失败: BDConvert.init [请求ID:$requestId]")
                        Log.e(TAG, "💥 初始化SDK(带Activity)失败 [请求ID:$requestId]: ${e.message}")
                        Log.e(TAG, "📋 初始化失败详细信息 [请求ID:$requestId]: ${Log.getStackTraceString(e)}")
                        e.printStackTrace()
                        
                        // The same error map is logged through NativeLogger and sent as the error
                        // details, so Dart receives the exception class name and full stack trace.
                        val errorData = HashMap<String, Any>()
                        errorData["status"] = "error"
                        errorData["message"] = e.message ?: "未知错误"
                        errorData["requestId"] = requestId
                        errorData["timestamp"] = System.currentTimeMillis()
                        errorData["exception"] = e.javaClass.simpleName
                        errorData["stackTrace"] = Log.getStackTraceString(e)
                        
                        // 记录初始化失败日志
                        NativeLogger.e("ByteDance SDK初始化失败", errorData)
                        
                        wrappedResult.error("INIT_ERROR", e.message, errorData)
                    }
                }
                
                
                // 注册事件上报（使用ConvertReportHelper.onEventRegister）
                "onEventRegister" -> {
                    try {
                        // A missing type is reported as an empty string and a missing success flag
                        // as true, so a bare call reports a successful registration with no type.
                        val registerType = call.argument<String>("type") ?: ""
                        val isSuccess = call.argument<Boolean>("success") ?: true
                        
                        Log.d(TAG, "👤 准备调用ByteDance SDK: ConvertReportHelper.onEventRegister [请求ID:$requestId]")
                        Log.i(TAG, "📄 注册事件类型 [请求ID:$requestId]: $registerType")
                        Log.i(TAG, "📄 注册是否成功 [请求ID:$requestId]: $isSuccess")
                        
                        // 调用ByteDance注册事件上报
                        ConvertReportHelper.onEventRegister(registerType, isSuccess)
                        
                        Log.d(TAG, "✅ ByteDance SDK调用成功: ConvertReportHelper.onEventRegister [请求ID:$requestId]")
                        Log.i(TAG, "👤 用户注册事件已上报至字节跳动 [请求ID:$requestId]")
                        
                        wrappedResult.success(true)
                    } catch (e: Exception) {
                        // Only exceptions thrown by argument reading or by the SDK call reach
                        // here; the reply carries no details.
                        Log.e(TAG, "❌ 调用ByteDance SDK失败: ConvertReportHelper.onEventRegister [请求ID:$requestId]")
                        Log.e(TAG, "💥 上报注册事件失败 [请求ID:$requestId]: ${e.message}")
                        Log.e(TAG, "📋 注册事件失败详细信息 [请求ID:$requestId]: ${Log.getStackTraceString(e)}")
                        e.printStackTrace()
                        wrappedResult.error("EVENT_REGISTER_ERROR", e.message, null)
                    }
                }
                
                // 自定义事件上报（使用ConvertReportHelper.onEventV3）
                "onEventV3" -> {
                    try {
                        // A missing eventName becomes an empty string and is still sent to the
                        // SDK; a missing eventParams leaves jsonParams empty.
                        val eventName = call.argument<String>("eventName") ?: ""
                        val eventParams = call.argument<Map<String, Any>>("eventParams")
                        
                        Log.d(TAG, "📊 准备调用ByteDance SDK: ConvertReportHelper.onEventV3 [请求ID:$requestId]")
                        Log.i(TAG, "📄 事件名称 [请求ID:$requestId]: $eventName")
                        Log.i(TAG, "📄 事件参数 [请求ID:$requestId]: $eventParams")
                        
                        // 将Map转换为JSONObject
                        val jsonParams = JSONObject()
                        // JSONObject.wrap turns nested maps and collections from the Dart call
                        // into JSONObject and JSONArray, so nested structures reach the SDK as
                        // JSON rather than as Java map text.
                        eventParams?.forEach { (key, value) ->
                            jsonParams.put(key, JSONObject.wrap(value))
                        }
                        
                        // 调用ByteDance自定义事件上报
                        ConvertReportHelper.onEventV3(eventName, jsonParams)
                        
                        Log.d(TAG, "✅ ByteDance SDK调用成功: ConvertReportHelper.onEventV3 [请求ID:$requestId]")
                        Log.i(TAG, "📊 自定义事件已上报至字节跳动 [请求ID:$requestId]")
                        
                        wrappedResult.success(true)
                    } catch (e: Exception) {
                        // JSON conversion errors and SDK exceptions both end here with
                        // EVENT_V3_ERROR.
                        Log.e(TAG, "❌ 调用ByteDance SDK失败: ConvertReportHelper.onEventV3 [请求ID:$requestId]")
                        Log.e(TAG, "💥 上报自定义事件失败 [请求ID:$requestId]: ${e.message}")
                        Log.e(TAG, "📋 自定义事件失败详细信息 [请求ID:$requestId]: ${Log.getStackTraceString(e)}")
                        e.printStackTrace()
                        wrappedResult.error("EVENT_V3_ERROR", e.message, null)
                    }
                }
                
                // 商品购买事件上报
                "onEventPurchase" -> {
                    try {
                        // 获取参数
                        val productName = call.argument<String>("productName") ?: ""
                        // Every string argument falls back to an empty string, count to 1,
                        // currency to ¥ and success to true, so a call with no arguments still
                        // reports one successful purchase of amount 1.
                        val contentName = call.argument<String>("contentName") ?: ""
                        val orderId = call.argument<String>("orderId") ?: ""
                        val count = call.argument<Int>("count") ?: 1
                        val payType = call.argument<String>("payType") ?: ""
                        val currency = call.argument<String>("currency") ?: "¥"
                        val isSuccess = call.argument<Boolean>("success") ?: true
                        // Dart's amount arrives as a double or an int; the SDK takes whole units, so
                        // it is rounded to the nearest (9.99 is sent as 10). When amount is absent
                        // the value 1 is sent.
                        val amount = call.argument<Number>("amount")?.toDouble()?.roundToInt() ?: 1
                        
                        // Values are logged after defaults and rounding are applied, so the log
                        // shows exactly what the SDK receives.
                        Log.d(TAG, "💰 准备调用ByteDance SDK: ConvertReportHelper.onEventPurchase [请求ID:$requestId]")
                        Log.i(TAG, "📄 商品名称 [请求ID:$requestId]: $productName, 订单ID: $orderId")
                        Log.i(TAG, "📄 内容名称 [请求ID:$requestId]: $contentName, 数量: $count, 支付类型: $payType")
                        Log.i(TAG, "📄 货币 [请求ID:$requestId]: $currency, 是否成功: $isSuccess, 金额: $amount")
                        
                        // 调用ByteDance购买事件上报
                        ConvertReportHelper.onEventPurchase(productName, contentName, orderId, count, payType, currency, isSuccess, amount)
                        
                        Log.d(TAG, "✅ ByteDance SDK调用成功: ConvertReportHelper.onEventPurchase [请求ID:$requestId]")
                        Log.i(TAG, "💰 商品购买事件已上报至字节跳动 [请求ID:$requestId]")
                        
                        wrappedResult.success(true)
                    } catch (e: Exception) {
                        // roundToInt ties go up, so 2.5 is sent as 3; a NaN amount makes
                        // roundToInt throw, and that exception ends up here as
                        // EVENT_PURCHASE_ERROR, as do wrongly typed arguments.
                        Log.e(TAG, "❌ 调用ByteDance SDK失败: ConvertReportHelper.onEventPurchase [请求ID:$requestId]")
                        Log.e(TAG, "💥 上报购买事件失败 [请求ID:$requestId]: ${e.message}")
                        Log.e(TAG, "📋 购买事件失败详细信息 [请求ID:$requestId]: ${Log.getStackTraceString(e)}")
                        e.printStackTrace()
                        wrappedResult.error("EVENT_PURCHASE_ERROR", e.message, null)
                    }
                }
                
                // 发送启动事件（主动触发）
                "sendLaunchEvent" -> {
                    // Unlike initWithActivity, this branch passes the Activity itself to the SDK.
                    try {
                        Log.d(TAG, "🚀 准备调用ByteDance SDK: BDConvert.sendLaunchEvent [请求ID:$requestId]")
                        
                        // 检查activity是否为null
                        val currentActivity = activity
                        // As in initWithActivity, return ends the whole call after the
                        // ACTIVITY_NULL reply.
                        if (currentActivity == null) {
                            Log.e(TAG, "❌ Activity 为空，无法发送启动事件 [请求ID:$requestId]")
                            wrappedResult.error("ACTIVITY_NULL", "Activity is null for sending launch event", null)
                            return
                        }
                        
                        Log.i(TAG, "📦 使用 Activity [请求ID:$requestId]: $currentActivity")
                        
                        // 记录发送启动事件前日志
                        NativeLogger.i("准备发送启动事件", mapOf(
                            "requestId" to requestId,
                            "method" to "sendLaunchEvent",
                            "context" to applicationContext.toString(),
                            "packageName" to applicationContext.packageName
                        ))
                        
                        // 调用BDConvert.sendLaunchEvent(Activity)
                        BDConvert.sendLaunchEvent(currentActivity)
                        
                        Log.d(TAG, "✅ ByteDance SDK调用成功: BDConvert.sendLaunchEvent [请求ID:$requestId]")
                        Log.i(TAG, "📱 应用启动事件已上报至字节跳动 [请求ID:$requestId]")
                        
                        // Reply and NativeLogger payload share this map; eventType and eventSent
                        // tell Dart which event succeeded.
                        val successData = HashMap<String, Any>()
                        successData["status"] = "success"
                        successData["message"] = "应用启动事件已成功上报至字节跳动"
                        successData["requestId"] = requestId
                        successData["timestamp"] = System.currentTimeMillis()
                        successData["eventType"] = "launch"
                        successData["eventSent"] = true
                        
                        // 记录启动事件发送成功日志
                        NativeLogger.i("启动事件发送成功", successData)
                        
                        wrappedResult.success(successData)
                    } catch (e: Exception) {
                        Log.e(TAG, "❌ 调用ByteDance SDK失败: BDConvert.sendLaunchEvent [请求ID:$requestId]")
                        Log.e(TAG, "💥 发送启动事件失败 [请求ID:$requestId]: ${e.message}")
                        Log.e(TAG, "📋 发送启动事件失败详细信息 [请求ID:$requestId]: ${Log.getStackTraceString(e)}")
                        e.printStackTrace()
                        
                        // Built the same way as the init error map, so Dart gets the exception
                        // class and stack trace in the error details.
                        val errorData = HashMap<String, Any>()
                        errorData["status"] = "error"
                        errorData["message"] = e.message ?: "未知错误"
                        errorData["requestId"] = requestId
                        errorData["timestamp"] = System.currentTimeMillis()
                        errorData["exception"] = e.javaClass.simpleName
                        errorData["stackTrace"] = Log.getStackTraceString(e)
                        
                        // 记录启动事件发送失败日志
                        NativeLogger.e("启动事件发送失败", errorData)
                        
                        wrappedResult.error("LAUNCH_EVENT_ERROR", e.message, errorData)
                    }
                }
                
                else -> {
                    // Unknown method names are answered with notImplemented, which the wrapper
                    // logs as a warning before forwarding.
                    Log.w(TAG, "⚠️ 未实现的方法: ${call.method} [请求ID:$requestId]")
                    wrappedResult.notImplemented()
                }
            }
        } catch (e: Exception) {
            // The message sent to Dart prefixes the exception text with a fixed description, and
            // no details map is attached.
            Log.e(TAG, "❌ 处理请求时发生未知错误 [请求ID:$requestId] - 方法: ${call.method}")
            Log.e(TAG, "💥 错误信息 [请求ID:$requestId]: ${e.message}")
            Log.e(TAG, "📋 错误堆栈 [请求ID:$requestId]: ${Log.getStackTraceString(e)}")
            e.printStackTrace()
            wrappedResult.error("UNKNOWN_ERROR", "处理请求时发生未知错误: ${e.message}", null)
        }
    }
}
