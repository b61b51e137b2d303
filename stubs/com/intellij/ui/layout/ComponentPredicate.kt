// Stand-in for the IDE platform's ComponentPredicate: a condition that tells its listeners when it changes.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract override fun invoke(): Boolean

  abstract fun addListener(listener: (Boolean) -> Unit)
}
