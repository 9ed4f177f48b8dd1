/*
 * Registers a module named DevicePermissions with two synchronous JS functions that read Android
 * system services through the React context; both return false when that context is absent.
 */
package expo.modules.devicepermissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Device-level checks: whether the app is exempt from battery optimization,
 * and whether a given package is installed.
 */
class DevicePermissionsModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("DevicePermissions")

    Function("isIgnoringBatteryOptimizations") { packageName: String ->
      val pm = appContext.reactContext?.getSystemService(Context.POWER_SERVICE) as? PowerManager
      // The safe cast gives null if the service is not a PowerManager, so the elvis returns false
      // instead of throwing.
      pm?.isIgnoringBatteryOptimizations(packageName) ?: false
    }

    Function("isPackageInstalled") { packageName: String ->
      try {
        // Flags 0 asks for no extra package details; an unknown package throws
        // NameNotFoundException, which is caught below and reported as false.
        appContext.reactContext?.packageManager?.getPackageInfo(packageName, 0) != null
      } catch (e: PackageManager.NameNotFoundException) {
        false
      }
    }
  }
}
