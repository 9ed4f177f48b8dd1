// Stand-in for the RuStore SDK's feature availability.
package ru.rustore.sdk.core.feature.model

sealed class FeatureAvailabilityResult {
  object Available : FeatureAvailabilityResult()

  class Unavailable(val cause: Throwable) : FeatureAvailabilityResult()
}

class RuStoreNotInstalledException : Exception("RuStore is not installed")
