/*
 * Bundles a RegisterForPushesResult with an AppInfo host into one data value.
 */
package ru.rustore.sdk.pushclient.register

import com.vk.push.common.AppInfo
import com.vk.push.core.push.RegisterForPushesResult

data class RegisterResult(val innerResult: RegisterForPushesResult, val host: AppInfo)
