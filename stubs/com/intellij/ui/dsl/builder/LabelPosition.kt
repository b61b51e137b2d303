// Stand-in for the IDE platform's UI builder LabelPosition.
package com.intellij.ui.dsl.builder

enum class LabelPosition { LEFT, TOP }
