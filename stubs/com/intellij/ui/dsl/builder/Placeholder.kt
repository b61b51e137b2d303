// Stand-in for the IDE platform's UI builder Placeholder: a reserved cell whose component can be set later.
package com.intellij.ui.dsl.builder

import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import javax.swing.JComponent

interface Placeholder {
  var component: JComponent?

  fun horizontalAlign(horizontalAlign: HorizontalAlign): Placeholder
}
