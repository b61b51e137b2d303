// Stand-in for the platform's inspector protocol library: loads and caches an object's properties until the value caches are cleared.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Variable
import org.jetbrains.wip.protocol.runtime.GetProperties

class WipObjectChildrenManager(val valueManager: WipValueManager, val owner: WipObjectValue) {
  @Volatile
  private var cacheStamp = -1

  @Volatile
  private var loaded: Promise<List<Variable>>? = null

  fun load(): Promise<List<Variable>> {
    val current = loaded
    if (current != null && cacheStamp == valueManager.getCacheStamp()) return current
    val objectId = owner.refId ?: return Promises.resolvedPromise(emptyList())
    val promise = valueManager.commandProcessor.send(GetProperties(objectId, true)).then(WipObjectChildrenManagerPropertiesToVariables(this))
    loaded = promise
    return promise
  }

  /** The loaded properties are current as of now. */
  fun updateCacheStamp() {
    cacheStamp = valueManager.getCacheStamp()
  }
}
