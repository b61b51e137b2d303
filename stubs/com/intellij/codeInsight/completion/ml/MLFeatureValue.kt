// Stand-in for the IDE platform's MLFeatureValue: one feature value (binary, number or category) given to the completion ranking model.
// Kotlin, because one of its factories is named "float", which Java cannot name.
package com.intellij.codeInsight.completion.ml

sealed class MLFeatureValue {
  data class BinaryValue(val value: Boolean) : MLFeatureValue()
  data class FloatValue(val value: Double) : MLFeatureValue()
  data class CategoricalValue(val value: String) : MLFeatureValue()

  companion object {
    @JvmStatic
    fun binary(value: Boolean): MLFeatureValue = BinaryValue(value)

    @JvmStatic
    fun float(value: Int): MLFeatureValue = FloatValue(value.toDouble())

    @JvmStatic
    fun float(value: Double): MLFeatureValue = FloatValue(value)

    @JvmStatic
    fun float(value: Float): MLFeatureValue = FloatValue(value.toDouble())

    @JvmStatic
    fun float(value: Long): MLFeatureValue = FloatValue(value.toDouble())

    @JvmStatic
    fun <T : Enum<*>> categorical(value: T): MLFeatureValue = CategoricalValue(value.name)
  }
}
