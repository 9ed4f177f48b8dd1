// Stand-in for React Native's bridge maps.
package com.facebook.react.bridge

class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) {
    this[key] = value
  }
}

object Arguments {
  @JvmStatic
  fun createMap() = WritableMap()
}
