/*
 * Runs each module named in expo-module.config.json under Robolectric, the way the Expo host
 * would. Each module is built by reflection and given an AppContext over the test Application.
 * Only the listed functions that its definition registers are called, and each result is printed.
 * It then prints the activity that sharing started. Last, it hands PushMessagingService a
 * family-ask message and prints the service that message started, with its payload extra.
 */
package example

import android.net.Uri
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.rustorepush.PushMessagingService
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

/** The start: the app's part, on Android made by Robolectric. Run: mvn -q test -Dtest=ExampleHost */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val photo = Uri.fromFile(File(app.filesDir, "photo.jpg").apply { writeBytes(byteArrayOf(-1, -40)) })
    // Each entry is a function name followed by its arguments. The composeLocation map leaves out
    // most keys, so that record keeps its defaults for them.
    val calls = listOf(
      listOf("isIgnoringBatteryOptimizations", app.packageName), listOf("isPackageInstalled", app.packageName),
      listOf("composeLocation", mapOf("keyHex" to "0aff", "id" to "me", "lat" to "55.75", "accuracyM" to 12.0)),
      listOf("composeOff", "0aff", "me"), listOf("share", photo.toString(), "Here I am", "Share"),
      listOf("checkAvailability"), listOf("getToken"), listOf("deleteToken"),
    )
    // As the Expo host does: create each module the config names, call its functions by name.
    val modules = JSONObject(File("expo-module.config.json").readText()).getJSONObject("android").getJSONArray("modules")
    for (i in 0 until modules.length()) {
      val module = Class.forName(modules.getString(i)).getDeclaredConstructor().newInstance() as Module
      module.appContext = AppContext(app)
      val definition = module.definition()
      // A name that no module registers is simply skipped, so the same list can be offered to
      // every module.
      for (call in calls.filter { it[0] in definition.functions }) {
        // The remaining entries are spread as the call's arguments, in order.
        val result = definition.call(call[0] as String, *call.drop(1).toTypedArray())
        // A Promise prints its reject code when it was rejected, and otherwise its resolved value.
        println("${definition.name}.${call[0]} -> ${if (result is Promise) result.code ?: result.value else result}")
      }
    }
    // The share call's AppContext has no activity, so its chooser is recorded on the Application's
    // shadow.
    println("PhotoShare started ${shadowOf(app).nextStartedActivity}")

    // As the RuStore SDK does: hand over a family-ask push.
    Robolectric.setupService(PushMessagingService::class.java)
      .onMessageReceived(RemoteMessage(mapOf("kind" to "family-ask", "from" to "mom")))
    // This is the intent that onMessageReceived started; the payload extra carries the message
    // data.
    val started = shadowOf(app).nextStartedService
    println("Push started $started, payload ${started.getStringExtra("payload")}")
  }
}
