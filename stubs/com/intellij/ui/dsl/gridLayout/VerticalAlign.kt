// Stand-in for the IDE platform's UI builder VerticalAlign.
package com.intellij.ui.dsl.gridLayout

enum class VerticalAlign { TOP, CENTER, BOTTOM, FILL }
