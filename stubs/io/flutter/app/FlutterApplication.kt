// Stand-in for the Flutter engine's FlutterApplication (not served here): a plain Application.
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
