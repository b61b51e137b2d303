// Stand-in for the IDE platform's UI builder HorizontalAlign.
package com.intellij.ui.dsl.gridLayout

enum class HorizontalAlign { LEFT, CENTER, RIGHT, FILL }
