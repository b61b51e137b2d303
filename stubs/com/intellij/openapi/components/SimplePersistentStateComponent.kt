// Stand-in for the IDE platform's SimplePersistentStateComponent: a persistent component holding one BaseState object.
package com.intellij.openapi.components

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) : PersistentStateComponent<T> {
  private var myState: T = initialState

  override fun getState(): T = myState

  override fun loadState(state: T) {
    myState = state
  }
}
