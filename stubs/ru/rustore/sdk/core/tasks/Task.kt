// Stand-in for the RuStore SDK's Task: complete when made; a matching listener is called at once.
package ru.rustore.sdk.core.tasks

class Task<T>(private val result: Result<T>) {
  fun addOnSuccessListener(listener: (T) -> Unit) = apply { result.onSuccess(listener) }

  fun addOnFailureListener(listener: (Throwable) -> Unit) = apply { result.onFailure(listener) }
}
