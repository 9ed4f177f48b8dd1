// Stand-in for React Native's headless JS task config.
package com.facebook.react.jstasks

import com.facebook.react.bridge.WritableMap

data class HeadlessJsTaskConfig(
  val taskKey: String,
  val data: WritableMap,
  val timeout: Long,
  val isAllowedInForeground: Boolean,
)
