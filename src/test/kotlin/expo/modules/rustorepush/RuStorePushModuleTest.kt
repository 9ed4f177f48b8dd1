/*
 * Checks RuStorePushModule's async functions against the RuStorePushClient stub, reading each
 * settled Promise. That client is a process-wide object, so a registration made in one test stays
 * in place for later tests.
 */
package expo.modules.rustorepush

import android.content.pm.PackageInfo
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RuStorePushModuleTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun call(function: String) =
    RuStorePushModule().apply { appContext = AppContext(app) }.definition().call(function) as Promise

  @Test
  fun checkAvailabilityFollowsTheRuStoreApp() {
    // Availability follows whether ru.vk.store is installed, and the reason names the failure's
    // class.
    assertEquals(mapOf("available" to false, "reason" to "RuStoreNotInstalledException"), call("checkAvailability").value)
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.vk.store" })
    assertEquals(mapOf("available" to true, "reason" to null), call("checkAvailability").value)
  }

  @Test
  fun getTokenKeepsTheRegistrationToken() {
    val token = call("getToken").value
    assertNotNull(token)
    // A second getToken returns the kept registration's token, not a new one.
    assertEquals(token, call("getToken").value)
  }

  @Test
  fun deleteTokenDropsTheRegistration() {
    val token = call("getToken").value
    // The first delete resolves, leaving code null. The second rejects because nothing is left to
    // delete.
    assertNull(call("deleteToken").code)
    assertEquals("ERR_RUSTORE_PUSH", call("deleteToken").code)
    // After a delete, getToken registers again and gets a new token.
    assertNotEquals(token, call("getToken").value)
  }
}
