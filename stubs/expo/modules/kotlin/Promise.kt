// Stand-in for the Expo modules host's Promise: keeps how the function settled it.
package expo.modules.kotlin

class Promise {
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  fun resolve(value: Any? = null) {
    this.value = value
  }

  fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
  }
}
