/*
 * Follows the push path under Robolectric. A family-ask message starts AskHeadlessService with the
 * message data as a JSON payload extra, holding a wake lock. If that start is refused, AskLauncher
 * posts a fallback notification instead. The service goes foreground as soon as it is created, and
 * runs the FamilyAsk headless task only when the intent has a payload. The tests also check that
 * the SDK callbacks log without exposing the token.
 */
package expo.modules.rustorepush

import android.app.Notification
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPowerManager
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

@RunWith(RobolectricTestRunner::class)
class PushPathTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * JUnit makes a new instance for each test, so each test gets a freshly set up push service.
   */
  private val push = Robolectric.setupService(PushMessagingService::class.java)

  @Before
  fun endEarlierService() {
    // Android ends the service an earlier test started, which frees the wake lock it kept.
    Robolectric.buildService(AskHeadlessService::class.java).destroy()
  }

  @Test
  fun familyAskPushStartsTheHeadlessService() {
    // A message whose kind is not family-ask, or that has no kind at all, must start nothing.
    push.onMessageReceived(RemoteMessage(mapOf("kind" to "other")))
    push.onMessageReceived(RemoteMessage(mapOf("from" to "mom")))
    assertNull(shadowOf(app).peekNextStartedService())

    push.onMessageReceived(RemoteMessage(mapOf("kind" to "family-ask", "from" to "mom")))
    val started = shadowOf(app).nextStartedService
    assertEquals(AskHeadlessService::class.java.name, started.component!!.className)
    // The payload is the message data as JSON, with keys in their map order.
    assertEquals("""{"kind":"family-ask","from":"mom"}""", started.getStringExtra("payload"))
    // The start leaves a wake lock held until the service ends.
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
  }

  @Test
  fun fallbackNotificationWhenTheServiceCannotStart() {
    // A Context whose startForegroundService throws, to make the start fail.
    AskLauncher.launch(object : ContextWrapper(app) {
      override fun startForegroundService(service: Intent?) = throw IllegalStateException("refused")
    }, mapOf("kind" to "family-ask"))
    // After a failed start, no wake lock may be left held, whether or not one was taken.
    assertFalse(ShadowPowerManager.getLatestWakeLock()?.isHeld == true)

    val nm = app.getSystemService(NotificationManager::class.java)!!
    // The fallback uses id 41, distinct from the service's foreground id 42.
    val notification = shadowOf(nm).getNotification(41)
    assertEquals("family-auto", notification.channelId)
    assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("family-auto").importance)
    assertEquals("Кто-то просит, где вы", notification.extras.getString(Notification.EXTRA_TITLE))
  }

  @Test
  fun headlessServiceRunsTheTaskInTheForegroundWhenThereIsAPayload() {
    // Creating the service, before any start command, already puts it in the foreground.
    val controller = Robolectric.buildService(AskHeadlessService::class.java, Intent(app, AskHeadlessService::class.java).putExtra("payload", "{}")).create()
    val service = shadowOf(controller.get())
    assertEquals(42, service.lastForegroundNotificationId)
    assertEquals("family-auto-progress", service.lastForegroundNotification.channelId)

    controller.startCommand(0, 1)
    // The config is logged once. It holds task key FamilyAsk, the payload under data, a 60000 ms
    // timeout and permission to run in the foreground.
    assertEquals(
      listOf("Starting HeadlessJsTaskConfig(taskKey=FamilyAsk, data={payload={}}, timeout=60000, isAllowedInForeground=true)"),
      ShadowLog.getLogsForTag("HeadlessJsTaskService").map { it.msg },
    )
    // The stub finishes the task at once. After that the service has left the foreground, removed
    // its notification and stopped itself.
    assertTrue(service.isForegroundStopped && service.notificationShouldRemoved && service.isStoppedBySelf)

    // An intent without a payload gives no config, so nothing more is logged and the count stays
    // at one.
    Robolectric.buildService(AskHeadlessService::class.java, Intent()).create().startCommand(0, 2)
    assertEquals(1, ShadowLog.getLogsForTag("HeadlessJsTaskService").size)
  }

  @Test
  fun callbacksAreLoggedWithoutTheToken() {
    push.onNewToken("secret-token")
    push.onDeletedMessages()
    push.onError(listOf(RuStorePushClientException(), RuStorePushClientException("x")))

    val logs = ShadowLog.getLogsForTag("RuStorePush").map { it.msg }
    // Each of the three callbacks logs exactly one line.
    assertEquals(3, logs.size)
    assertTrue(logs.none { "secret-token" in it })
    // The error line ends with the exceptions' class names joined by commas; the message x does
    // not appear at the end.
    assertTrue(logs[2].endsWith(": RuStorePushClientException, RuStorePushClientException"))
  }
}
