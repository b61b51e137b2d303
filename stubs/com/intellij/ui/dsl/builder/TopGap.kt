// Stand-in for the IDE platform's UI builder TopGap.
package com.intellij.ui.dsl.builder

enum class TopGap(val size: Int) { NONE(0), SMALL(8), MEDIUM(20) }
