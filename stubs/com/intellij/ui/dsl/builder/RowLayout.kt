// Stand-in for the IDE platform's UI builder RowLayout (the stand-in lays every row out on its own).
package com.intellij.ui.dsl.builder

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }
