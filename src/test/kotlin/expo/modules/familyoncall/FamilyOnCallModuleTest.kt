/*
 * Checks FamilyOnCallModule's compose functions by unsealing their output with a separate
 * AES-256-GCM decryption and comparing the JSON text. The key is the SHA-256 digest of
 * hexToBytes(keyHex). It also checks how hexToBytes reads hex.
 */
package expo.modules.familyoncall

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FamilyOnCallModuleTest {
  private val module = FamilyOnCallModule().definition()

  /**
   * Reverses the seal: the first 12 decoded bytes are the GCM nonce, and the rest is ciphertext
   * with its 128-bit tag. doFinal throws AEADBadTagException when the key or the bytes differ.
   */
  private fun open(keyHex: String, message: Any?): String {
    val sealed = Base64.decode(message as String, Base64.NO_WRAP)
    val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(hexToBytes(keyHex)), "AES")
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, sealed, 0, 12))
    return String(cipher.doFinal(sealed, 12, sealed.size - 12))
  }

  @Test
  fun composeLocationSealsTheRecord() {
    val args = mapOf(
      "keyHex" to "0aff", "type" to "here", "id" to "me", "lat" to "55.75", "lon" to "37.62",
      "accuracyM" to 12.0, "whenToken" to "now", "batteryPct" to 80.0, "maxOff" to true,
    )
    // The numbers come in as JS-style Doubles, and 12.0 and 80.0 fill Int fields, so the JSON
    // shows 12 and 80.
    val message = module.call("composeLocation", args)
    assertEquals(
      """{"type":"here","id":"me","lat":"55.75","lon":"37.62","accuracyM":12,"whenToken":"now","batteryPct":80,"maxOff":true}""",
      open("0aff", message),
    )
    // Each seal draws a fresh random nonce, so the same record never seals to the same text twice.
    assertNotEquals(message, module.call("composeLocation", args))
    // 0afe differs from 0aff in its last byte, which gives a different digest and so a failed tag
    // check.
    assertThrows(AEADBadTagException::class.java) { open("0afe", message) }
  }

  @Test
  fun omittedFieldsKeepTheirDefaultsAndAnUnknownTypeIsRejected() {
    // With only id given, every other field keeps the record's default.
    assertEquals(
      """{"type":"here","id":"me","lat":"","lon":"","accuracyM":0,"whenToken":"","batteryPct":0,"maxOff":false}""",
      open("", module.call("composeLocation", mapOf("id" to "me"))),
    )
    // "there" matches neither wire name, here nor off.
    assertThrows(IllegalArgumentException::class.java) { module.call("composeLocation", mapOf("type" to "there")) }
  }

  @Test
  fun composeOffSealsOff() {
    assertEquals("""{"type":"off","id":"kid"}""", open("0aff", module.call("composeOff", "0aff", "kid")))
  }

  @Test
  fun hexToBytesReadsHighNibbleFirstAndDropsAnOddDigit() {
    // Each pair of digits makes one byte, high nibble first: 0a gives 0x0A and ff gives 0xFF. In
    // 0af the lone trailing f is dropped.
    assertArrayEquals(byteArrayOf(0x0A, 0xFF.toByte()), hexToBytes("0aff"))
    assertArrayEquals(byteArrayOf(0x0A), hexToBytes("0af"))
  }
}
