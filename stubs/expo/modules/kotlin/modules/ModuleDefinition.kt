// Stand-in for the Expo modules host: keeps functions by JS name and converts JS-style arguments.
package expo.modules.kotlin.modules

import expo.modules.kotlin.Promise
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name = ""
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun register(name: String, vararg types: Class<*>, body: (List<Any?>) -> Any?) {
    functions[name] = { args -> body(types.mapIndexed { i, type -> fromJs(args[i], type) }) }
  }

  inline fun <reified P0, R> Function(name: String, noinline body: (P0) -> R) =
    register(name, P0::class.java) { body(it[0] as P0) }

  inline fun <reified P0, reified P1, R> Function(name: String, noinline body: (P0, P1) -> R) =
    register(name, P0::class.java, P1::class.java) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified P0, reified P1, reified P2, R> Function(name: String, noinline body: (P0, P1, P2) -> R) =
    register(name, P0::class.java, P1::class.java, P2::class.java) { body(it[0] as P0, it[1] as P1, it[2] as P2) }

  /**
   * Here the body runs at once on the caller's thread, and call returns the Promise it settled.
   * Expo instead runs async functions off the JS thread and settles a JS promise.
   */
  fun AsyncFunction(name: String, body: (Promise) -> Unit) = register(name) { Promise().also(body) }

  fun call(function: String, vararg args: Any?): Any? = functions.getValue(function)(args.asList())
}

/** A JS object becomes a Record, omitted keys keeping defaults; JS numbers (Doubles) fill Int fields. */
fun fromJs(value: Any?, type: Class<*>): Any? = when {
  value is Map<*, *> && Record::class.java.isAssignableFrom(type) ->
    type.getDeclaredConstructor().newInstance().also { record ->
      type.declaredFields.filter { it.isAnnotationPresent(Field::class.java) && value.containsKey(it.name) }.forEach {
        it.isAccessible = true
        it.set(record, fromJs(value[it.name], it.type))
      }
    }
  value is Number && type == Int::class.javaPrimitiveType -> value.toInt()
  else -> value
}
