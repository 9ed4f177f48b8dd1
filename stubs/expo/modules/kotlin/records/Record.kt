// Stand-in for the Expo modules host's records: each @Field is set from the JS key of its name.
package expo.modules.kotlin.records

interface Record

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field
