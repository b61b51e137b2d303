// Stand-in for the IDE platform's PropertyGraph: creates properties and tells its listeners after any of them changed (dependencies between them are not tracked).
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

class PropertyGraph {
  private val propagationListeners = CopyOnWriteArrayList<() -> Unit>()

  private fun <T> register(property: GraphProperty<T>): GraphProperty<T> {
    property.afterChange { propagationListeners.forEach { it() } }
    return property
  }

  fun <T> lazyProperty(initial: () -> T): GraphProperty<T> = register(GraphProperty(initial))

  fun <T> property(initial: T): GraphProperty<T> = register(GraphProperty { initial })

  /** Runs [listener] after each change of a property made with this graph. */
  fun afterPropagation(listener: () -> Unit) {
    propagationListeners.add(listener)
  }
}
