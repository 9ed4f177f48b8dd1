// Stand-in for the RuStore push SDK's message.
package ru.rustore.sdk.pushclient.messaging.model

class RemoteMessage(val data: Map<String, String>)
