/*
 * Exposes JS functions that build on-call protocol messages: a location record composes itself,
 * while composeOff decodes the hex key before calling OnCallProtocol.
 */
package expo.modules.familyoncall

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FamilyOnCallModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FamilyOnCall")

    Function("composeLocation") { args: LocationArgs -> args.compose() }

    Function("composeOff") { keyHex: String, id: String ->
      OnCallProtocol.composeOff(hexToBytes(keyHex), id)
    }
  }
}

/**
 * Builds each byte from two hex digits, high nibble first; for example "1f" gives (1 shl 4) + 15 =
 * 31, and an odd trailing character is dropped.
 */
internal fun hexToBytes(hex: String): ByteArray =
  ByteArray(hex.length / 2) { i ->
    ((Character.digit(hex[i * 2], 16) shl 4) + Character.digit(hex[i * 2 + 1], 16)).toByte()
  }
