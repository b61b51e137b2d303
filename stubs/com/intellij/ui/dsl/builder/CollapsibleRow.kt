// Stand-in for the IDE platform's UI builder CollapsibleRow: a group row whose content can be folded away.
package com.intellij.ui.dsl.builder

interface CollapsibleRow : Row {
  var expanded: Boolean
}
