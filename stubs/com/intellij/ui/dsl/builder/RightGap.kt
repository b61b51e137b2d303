// Stand-in for the IDE platform's UI builder RightGap.
package com.intellij.ui.dsl.builder

enum class RightGap(val size: Int) { SMALL(6), COLUMNS(16) }
