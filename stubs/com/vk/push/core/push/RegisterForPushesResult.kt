// Stand-in for the VK push SDK's registration result: the token it gave.
package com.vk.push.core.push

data class RegisterForPushesResult(val pushToken: String)
