// Stand-in for React Native's HeadlessJsTaskService. With no JS engine, a task is logged and ends at once.
package com.facebook.react

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import com.facebook.react.jstasks.HeadlessJsTaskConfig

abstract class HeadlessJsTaskService : Service() {
  protected abstract fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig?

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val config = getTaskConfig(intent) ?: return START_NOT_STICKY.also { stopSelf() }
    // Timeout and isAllowedInForeground go unused here; React Native times a task out and rejects
    // it in the foreground unless allowed.
    Log.i("HeadlessJsTaskService", "Starting $config")
    onHeadlessJsTaskFinish(startId)
    return START_REDELIVER_INTENT
  }

  open fun onHeadlessJsTaskFinish(taskId: Int) = stopSelf()

  override fun onDestroy() {
    super.onDestroy()
    wakeLock?.release()
  }

  companion object {
    private var wakeLock: PowerManager.WakeLock? = null

    @JvmStatic
    fun acquireWakeLockNow(context: Context) {
      if (wakeLock?.isHeld == true) return
      val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeadlessJsTaskService").apply {
        setReferenceCounted(false)
        acquire()
      }
    }
  }
}
