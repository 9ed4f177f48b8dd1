/*
 * Exposes the RuStore push client to JavaScript as the native module "RuStorePush", with three
 * async functions: availability check, token fetch and token deletion. Each one calls the SDK and
 * settles its promise from the returned task's success or failure listener.
 */
package expo.modules.rustorepush

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult
import ru.rustore.sdk.pushclient.RuStorePushClient

class RuStorePushModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("RuStorePush")

    AsyncFunction("checkAvailability") { promise: Promise ->
      val context = appContext.reactContext ?: throw Exceptions.ReactContextLost()
      RuStorePushClient.checkPushAvailability(context)
        .addOnSuccessListener { result ->
          val reason = (result as? FeatureAvailabilityResult.Unavailable)?.cause?.javaClass?.simpleName

          promise.resolve(
            mapOf(
              "available" to (reason == null),
              "reason" to reason,
            ),
          )
        }
        .addOnFailureListener { error ->
          promise.reject("ERR_RUSTORE_PUSH", error.message, error)
        }
    }

    AsyncFunction("getToken") { promise: Promise ->
      RuStorePushClient.getToken()
        .addOnSuccessListener { token ->
          promise.resolve(token)
        }
        .addOnFailureListener { error ->
          promise.reject("ERR_RUSTORE_PUSH", error.message, error)
        }
    }

    AsyncFunction("deleteToken") { promise: Promise ->
      RuStorePushClient.deleteToken()
        .addOnSuccessListener {
          // Resolves with no value.
          promise.resolve()
        }
        .addOnFailureListener { error ->
          promise.reject("ERR_RUSTORE_PUSH", error.message, error)
        }
    }
  }
}
