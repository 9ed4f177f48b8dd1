package expo.modules.rustorepush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.HeadlessJsTaskService
import org.json.JSONObject

/**
 * Запуск фонового пути авто-ответа: передаёт данные пуша в AskHeadlessService,
 * а при неудаче показывает уведомление.
 */
object AskLauncher {

  /**
   * The push data must have "kind" equal to KIND_FAMILY_ASK to reach launch().
   */
  const val KIND_KEY = "kind"
  const val KIND_FAMILY_ASK = "family-ask"
  /**
   * AskHeadlessService reads this extra as the JSON string.
   */
  const val EXTRA_PAYLOAD = "payload"

  private const val TAG = "RuStorePush"
  private const val FALLBACK_CHANNEL = "family-auto"
  // Видимая запись на случай, если фоновую задачу запустить не удалось.
  private const val FALLBACK_NOTIFICATION_ID = 41

  fun launch(context: Context, data: Map<String, String>) {
    val intent = Intent(context, AskHeadlessService::class.java)
      .putExtra(EXTRA_PAYLOAD, JSONObject(data).toString())
    try {
      // Any exception here, including a refused foreground start, leads to the fallback
      // notification instead.
      ContextCompat.startForegroundService(context, intent)
      // Wake-lock сразу после старта сервиса, чтобы устройство не уснуло до запуска JS-задачи.
      HeadlessJsTaskService.acquireWakeLockNow(context)
    } catch (e: Exception) {
      // Если запустить сервис нельзя — показываем уведомление, чтобы запрос не потерялся.
      Log.w(TAG, "Не удалось запустить фоновую задачу: ${e.javaClass.simpleName}")
      showFallbackNotification(context)
    }
  }

  private fun showFallbackNotification(context: Context) {
    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
      ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // High importance so the fallback is noticed, unlike the service's low-importance progress
      // channel.
      nm.createNotificationChannel(NotificationChannel(
        FALLBACK_CHANNEL,
        "Автоответ «Маяк»",
        NotificationManager.IMPORTANCE_HIGH,
      ))
    }
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Notification.Builder(context, FALLBACK_CHANNEL)
    } else {
      // До API 26 каналов нет — используется конструктор без канала.
      @Suppress("DEPRECATION")
      Notification.Builder(context)
    }
    val smallIconId = context.resources
      .getIdentifier("notification_icon", "drawable", context.packageName)
      .takeIf { it != 0 } ?: context.applicationInfo.icon
    // The fixed ID 41 makes a repeated failure replace the earlier notification instead of adding
    // another.
    nm.notify(
      FALLBACK_NOTIFICATION_ID,
      builder
        .setSmallIcon(smallIconId)
        .setContentTitle("Кто-то просит, где вы")
        .setContentText("Откройте «Спутник» → Локатор → Маяк и нажмите «Я тут».")
        .setAutoCancel(true)
        .build(),
    )
  }
}
