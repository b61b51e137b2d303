// Stand-in for the IDE platform's Kotlin string helpers of com.intellij.util.text.
@file:JvmName("StringsKt")

package com.intellij.util.text

/** null for null or empty text (and, when asked, for text of spaces only); the text otherwise. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
