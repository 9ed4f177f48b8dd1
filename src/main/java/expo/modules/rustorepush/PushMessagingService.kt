package expo.modules.rustorepush

import android.util.Log
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService

/**
 * Сервис приёма push-сообщений RuStore. Служебные callback'и здесь только логируют событие;
 * действия с данными сообщения выполняет [AskLauncher].
 */
class PushMessagingService : RuStoreMessagingService() {

  override fun onNewToken(token: String) {
    // Токен здесь не сохраняется — только логируется факт обновления.
    Log.i(TAG, "RuStore Push: токен обновлён")
  }

  override fun onMessageReceived(message: RemoteMessage) {
    val data = message.data
    // Messages of any other kind, or with no kind field, are dropped without a log.
    if (data[AskLauncher.KIND_KEY] != AskLauncher.KIND_FAMILY_ASK) return
    AskLauncher.launch(applicationContext, data)
  }

  override fun onDeletedMessages() {
    Log.i(TAG, "RuStore Push: часть сообщений удалена сервером")
  }

  override fun onError(errors: List<RuStorePushClientException>) {
    // Only the exception class names are logged, joined with commas.
    Log.w(TAG, "RuStore Push: ошибка SDK: ${errors.joinToString { it.javaClass.simpleName }}")
  }

  private companion object {
    const val TAG = "RuStorePush"
  }
}
