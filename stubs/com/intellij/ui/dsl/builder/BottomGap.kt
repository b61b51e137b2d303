// Stand-in for the IDE platform's UI builder BottomGap.
package com.intellij.ui.dsl.builder

enum class BottomGap(val size: Int) { NONE(0), SMALL(8), MEDIUM(20) }
