/*
 * Checks both DevicePermissionsModule functions through its definition. Each answer comes from the
 * given Context, and each is false when the AppContext has no React context. Every call builds a
 * fresh module, so nothing carries over between calls.
 */
package expo.modules.devicepermissions

import android.content.Context
import android.os.PowerManager
import expo.modules.kotlin.AppContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DevicePermissionsModuleTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun call(context: Context?, function: String, packageName: String) =
    DevicePermissionsModule().apply { appContext = AppContext(context) }.definition().call(function, packageName)

  @Test
  fun isIgnoringBatteryOptimizationsAsThePowerManagerSays() {
    // Only exempt.app is marked in Robolectric's PowerManager shadow, so other.app reads false.
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations("exempt.app", true)
    assertEquals(true, call(app, "isIgnoringBatteryOptimizations", "exempt.app"))
    assertEquals(false, call(app, "isIgnoringBatteryOptimizations", "other.app"))
    // A missing context gives false rather than an exception, even for the exempt package.
    assertEquals(false, call(null, "isIgnoringBatteryOptimizations", "exempt.app"))
  }

  @Test
  fun isPackageInstalled() {
    // Robolectric's package manager knows the test app's own package.
    assertEquals(true, call(app, "isPackageInstalled", app.packageName))
    assertEquals(false, call(app, "isPackageInstalled", "no.such.app"))
    assertEquals(false, call(null, "isPackageInstalled", app.packageName))
  }
}
