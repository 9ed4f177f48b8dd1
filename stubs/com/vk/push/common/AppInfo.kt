// Stand-in for the VK push SDK's AppInfo: the app that hosts the push service.
package com.vk.push.common

data class AppInfo(val packageName: String)
