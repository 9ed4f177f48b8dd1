// Stand-in for the RuStore push SDK's client: registers here and hands out that registration's token.
package ru.rustore.sdk.pushclient

import android.content.Context
import com.vk.push.common.AppInfo
import com.vk.push.core.push.RegisterForPushesResult
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.core.feature.model.RuStoreNotInstalledException
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.register.RegisterResult
import java.util.UUID

object RuStorePushClient {
  /** The RuStore app, which hosts the push service. */
  private const val HOST_PACKAGE = "ru.vk.store"

  private var registration: RegisterResult? = null

  fun checkPushAvailability(context: Context): Task<FeatureAvailabilityResult> = Task(runCatching {
    if (runCatching { context.packageManager.getPackageInfo(HOST_PACKAGE, 0) }.isSuccess) {
      FeatureAvailabilityResult.Available
    } else {
      FeatureAvailabilityResult.Unavailable(RuStoreNotInstalledException())
    }
  })

  /**
   * Here the token is a random UUID kept only in this object's memory. The real SDK gets its token
   * through the RuStore app.
   */
  fun getToken(): Task<String> = Task(runCatching {
    val current = registration
      ?: RegisterResult(RegisterForPushesResult(UUID.randomUUID().toString()), AppInfo(HOST_PACKAGE))
    registration = current
    current.innerResult.pushToken
  })

  fun deleteToken(): Task<Unit> = Task(runCatching {
    registration ?: throw RuStorePushClientException("No push token to delete")
    registration = null
  })
}
