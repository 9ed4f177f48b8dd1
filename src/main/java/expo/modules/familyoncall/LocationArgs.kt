/*
 * Carries one location message's fields from JavaScript as an Expo record and turns them into a
 * composed protocol string.
 */
package expo.modules.familyoncall

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class LocationArgs : Record {
  @Field val keyHex: String = ""
  /**
   * This value is kept when the JS object leaves type out.
   */
  @Field val type: String = "here"
  @Field val id: String = ""
  @Field val lat: String = ""
  @Field val lon: String = ""
  @Field val accuracyM: Int = 0
  @Field val whenToken: String = ""
  @Field val batteryPct: Int = 0
  @Field val maxOff: Boolean = false

  /**
   * Maps the type string through Type.fromWire and the key through hexToBytes, and passes the
   * other fields on unchanged.
   */
  fun compose(): String =
    OnCallProtocol.compose(
      hexToBytes(keyHex),
      OnCallProtocol.Location(
        type = OnCallProtocol.Type.fromWire(type),
        id = id,
        lat = lat,
        lon = lon,
        accuracyM = accuracyM,
        whenToken = whenToken,
        batteryPct = batteryPct,
        maxOff = maxOff
      )
    )
}
