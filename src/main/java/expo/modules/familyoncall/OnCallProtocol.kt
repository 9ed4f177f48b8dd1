package expo.modules.familyoncall

import android.util.Base64
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Family on-call messages: a JSON body sealed with the family key by AES-256-GCM, the AES key being
 * the SHA-256 digest of the key bytes. The message is Base64 of a fresh 12-byte nonce followed by
 * the ciphertext with its 128-bit tag.
 */
object OnCallProtocol {

  enum class Type(val wire: String) {
    HERE("here"),
    OFF("off");

    companion object {
      fun fromWire(wire: String): Type =
        entries.firstOrNull { it.wire == wire } ?: throw IllegalArgumentException("Unknown location type: $wire")
    }
  }

  class Location(
    val type: Type, val id: String, val lat: String, val lon: String,
    val accuracyM: Int, val whenToken: String, val batteryPct: Int, val maxOff: Boolean,
  )

  fun compose(key: ByteArray, location: Location): String =
    seal(
      key,
      JSONObject()
        .put("type", location.type.wire)
        .put("id", location.id)
        .put("lat", location.lat)
        .put("lon", location.lon)
        .put("accuracyM", location.accuracyM)
        .put("whenToken", location.whenToken)
        .put("batteryPct", location.batteryPct)
        .put("maxOff", location.maxOff),
    )

  fun composeOff(key: ByteArray, id: String): String =
    seal(key, JSONObject().put("type", Type.OFF.wire).put("id", id))

  private fun seal(key: ByteArray, body: JSONObject): String {
    val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(
      Cipher.ENCRYPT_MODE,
      SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"),
      GCMParameterSpec(128, nonce),
    )
    return Base64.encodeToString(nonce + cipher.doFinal(body.toString().toByteArray()), Base64.NO_WRAP)
  }
}
