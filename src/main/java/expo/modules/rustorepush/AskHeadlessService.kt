/*
 * Runs the headless JS task "FamilyAsk" inside a foreground service that AskLauncher starts.
 * onCreate moves the service to the foreground at once, as Android requires after
 * startForegroundService. getTaskConfig passes the push data as a single JSON string prop,
 * "payload", and allows the task to run in the foreground with a 60-second timeout. When the task
 * finishes, the ongoing notification is removed before the base class finishes its own cleanup.
 */
package expo.modules.rustorepush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

/**
 * Foreground-сервис, запускающий headless JS-задачу `FamilyAsk`
 * с payload из пуша.
 */
class AskHeadlessService : HeadlessJsTaskService() {

  private companion object {
    const val TASK_KEY = "FamilyAsk"
    const val CHANNEL_ID = "family-auto-progress"
    const val FOREGROUND_NOTIFICATION_ID = 42
    /**
     * 60_000 ms is 60 seconds, the task's timeout.
     */
    const val TIMEOUT_MS = 60_000L
  }

  override fun onCreate() {
    super.onCreate()
    // Runs before any task is configured, so the service is already in the foreground before JS
    // starts.
    startForeground(FOREGROUND_NOTIFICATION_ID, buildNotification())
  }

  override fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? {
    // If there is no payload extra, null is returned and no JS task is started.
    val payloadJson = intent?.getStringExtra(AskLauncher.EXTRA_PAYLOAD) ?: return null
    val props = Arguments.createMap().apply { putString("payload", payloadJson) }
    return HeadlessJsTaskConfig(TASK_KEY, props, TIMEOUT_MS, true)
  }

  override fun onHeadlessJsTaskFinish(taskId: Int) {
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onHeadlessJsTaskFinish(taskId)
  }

  private fun buildNotification(): Notification {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val nm = getSystemService(NotificationManager::class.java)
      // Creating a channel that already exists does not change its settings, so running this on
      // every start does no harm.
      nm?.createNotificationChannel(NotificationChannel(
        CHANNEL_ID,
        "Автоответ «Локатор»",
        NotificationManager.IMPORTANCE_LOW,
      ))
    }
    // getIdentifier returns 0 when no drawable named notification_icon exists, and then the app's
    // launcher icon is used.
    val smallIconId = resources.getIdentifier("notification_icon", "drawable", packageName)
      .takeIf { it != 0 } ?: applicationInfo.icon
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Notification.Builder(this, CHANNEL_ID)
    } else {
      // До API 26 каналов нет — используется конструктор без канала.
      @Suppress("DEPRECATION")
      Notification.Builder(this)
    }
    return builder
      .setSmallIcon(smallIconId)
      .setContentTitle("Спутник")
      .setContentText("Отправляем ваше место близкому…")
      .setOngoing(true)
      .build()
  }
}
