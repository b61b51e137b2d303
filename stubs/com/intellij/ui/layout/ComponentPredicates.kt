// Stand-in for the IDE platform's ComponentPredicate combinators.
@file:JvmName("ComponentPredicates")

package com.intellij.ui.layout

infix fun ComponentPredicate.and(other: ComponentPredicate): ComponentPredicate {
  val first = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = first() && other()
    override fun addListener(listener: (Boolean) -> Unit) {
      first.addListener { listener(invoke()) }
      other.addListener { listener(invoke()) }
    }
  }
}

operator fun ComponentPredicate.not(): ComponentPredicate {
  val base = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = !base()
    override fun addListener(listener: (Boolean) -> Unit) = base.addListener { listener(!it) }
  }
}
