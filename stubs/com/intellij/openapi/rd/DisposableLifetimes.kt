// Stand-in for the IDE platform's bridges between Disposable and rd lifetimes.
@file:JvmName("DisposableLifetimesKt")

package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A lifetime that ends when the disposable is disposed. */
fun Disposable.createLifetime(): Lifetime = defineNestedLifetime()

fun Disposable.defineNestedLifetime(): LifetimeDefinition {
  val definition = LifetimeDefinition()
  Disposer.register(this, Disposable { definition.terminate() })
  return definition
}

/** A disposable that is disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = Disposer.newDisposable(debugName)
  if (!onTerminationIfAlive { Disposer.dispose(disposable) }) Disposer.dispose(disposable)
  return disposable
}
