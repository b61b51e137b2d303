// Stand-in for kotlinx.serialization's Serializable annotation (classes are read by reflection, no compiler plugin).
package kotlinx.serialization

/**
 * Has no "with" parameter, unlike kotlinx's Serializable.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
annotation class Serializable
