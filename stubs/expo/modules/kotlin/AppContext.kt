// Stand-in for the Expo modules host's AppContext: the React context and activity, either may be missing.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

class AppContext(val reactContext: Context?, val currentActivity: Activity? = null)
