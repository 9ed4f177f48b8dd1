// Stand-in for the RuStore push SDK's failure.
package ru.rustore.sdk.pushclient.messaging.exception

open class RuStorePushClientException(message: String? = null) : Exception(message)
