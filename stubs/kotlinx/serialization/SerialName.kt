// Stand-in for kotlinx.serialization's SerialName annotation.
package kotlinx.serialization

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class SerialName(val value: String)
