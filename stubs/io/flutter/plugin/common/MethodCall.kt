// Stand-in for the Flutter engine's MethodCall (not served here).
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    /** Arguments must be a map, or null; a value of another type than T fails where it is used. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.let { (it as Map<*, *>)[key] } as T?
}
