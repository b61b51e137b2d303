// Stand-in for the IDE platform's UI builder RowsRange: a run of rows shown and enabled together.
package com.intellij.ui.dsl.builder

import com.intellij.ui.layout.ComponentPredicate

interface RowsRange {
  fun visibleIf(predicate: ComponentPredicate): RowsRange

  fun enabledIf(predicate: ComponentPredicate): RowsRange
}
