/*
 * Adapts a reactive protocol lookup model to the LookupWrapper interface, so a completion lookup
 * is driven through shared properties for prefix, selected index, focus degree, visibility and
 * visible items. Every write checks that the lookup lifetime is alive and that the value actually
 * changes; selected index and focus degree writes made off the dispatch thread are queued with
 * invokeLater. Visible items are converted to protocol items asynchronously, and a counter drops
 * results from superseded updates. Items outside the visible set are fetched through the model's
 * queryItems call, and init registers a handler, built from this wrapper, for that same call.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.CustomLookupItemsModel
import com.jetbrains.rd.ide.model.CustomLookupModel
import com.jetbrains.rd.ide.model.IndexRange
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class LookupModelWrapper(private val lookupModel: CustomLookupModel,
                         private val lookupProperty: IProperty<CustomLookupModel?>,
                         private val lookupLifetime: Lifetime,
                         private val protocolToLookupElement: (List<CompletionItem>) -> Promise<List<LookupElement>>,
                         private val lookupElementToProtocol: (List<LookupElement>) -> Promise<List<CompletionItem>>) : LookupWrapper {
  /**
   * Bumped on each setVisibleItemsAsync call; a conversion result is applied only if the counter
   * still holds the value taken at its start, so with calls 1 and 2 overlapping, call 1's result
   * sees 2 and is dropped.
   */
  private val updateCounter = AtomicInteger()
  override var prefix: String
    get() {
      // An unset prefix reads as the empty string.
      return lookupModel.prefix.valueOrDefault("")
    }
    set(newValue) {
      // Writes after the lifetime ends are ignored; unlike the other setters this one writes on
      // whatever thread calls it.
      if (lookupLifetime.isAlive) {
        val oldValue = prefix
        if (oldValue == newValue) {
          return
        }

        lookupModel.prefix.set(newValue)
      }
    }
  override var selectedIndex: Int
    get() {
      return lookupModel.selectedIndex.valueOrDefault(0)
    }
    set(newValue) {
      // On the dispatch thread the model is written directly; otherwise the write is queued.
      if (ApplicationManager.getApplication().isDispatchThread) {
        if (lookupLifetime.isAlive) {
          if (selectedIndex == newValue) {
            return
          }

          lookupModel.selectedIndex.set(newValue)
        }
      } else {
        // Lifetime and equality are checked again inside the queued block because both can change
        // before it runs.
        ApplicationManager.getApplication().invokeLater({ ->
                                                          if (lookupLifetime.isAlive) {
                                                            if (selectedIndex == newValue) {
                                                              return@invokeLater
                                                            }

                                                            lookupModel.selectedIndex.set(newValue)
                                                          }
                                                        }, ModalityState.defaultModalityState())
      }
    }
  override var lookupFocusDegree: LookupFocusDegree
    get() {
      // A missing or unconvertible protocol value reads as UNFOCUSED.
      val rdFocusDegree = lookupModel.focusDegree.valueOrNull
      rdFocusDegree ?: return LookupFocusDegree.UNFOCUSED
      return rdFocusDegree.toFocusDegree() ?: LookupFocusDegree.UNFOCUSED
    }
    set(newValue) {
      if (ApplicationManager.getApplication().isDispatchThread) {
        if (lookupLifetime.isAlive) {
          if (lookupFocusDegree == newValue) {
            return
          }

          lookupModel.focusDegree.set(newValue.toProtocol())
        }
      } else {
        ApplicationManager.getApplication().invokeLater({ ->
                                                          if (lookupLifetime.isAlive) {
                                                            if (lookupFocusDegree == newValue) {
                                                              return@invokeLater
                                                            }

                                                            lookupModel.focusDegree.set(newValue.toProtocol())
                                                          }
                                                        }, ModalityState.defaultModalityState())
      }
    }
  /**
   * Stays null until setMissingItemHandler is called.
   */
  internal var itemHandler: ((IntRange) -> Promise<List<LookupElement>>)? = null

  override fun setMissingItemHandler(handler: (IntRange) -> Promise<List<LookupElement>>) {
    this.itemHandler = handler
  }

  override fun addListener(listener: LookupWrapperListener) {
    if (lookupLifetime.isAlive) {
      // Each call adds a new set of subscriptions, all ended by the lookup lifetime, so a listener
      // added twice receives every event twice.
      lookupLifetime.onTermination(LookupModelWrapperAddListenerClosure(listener))
      lookupModel.isShown.advise(lookupLifetime, LookupModelWrapperAddListenerClosure2(listener))
      lookupModel.prefix.advise(lookupLifetime, LookupModelWrapperAddListenerClosure3(listener))
      lookupModel.focusDegree.advise(lookupLifetime, LookupModelWrapperAddListenerClosure4(listener))
      lookupModel.selectedIndex.advise(lookupLifetime, LookupModelWrapperAddListenerClosure5(listener))
      lookupModel.items.adviseNotNull(lookupLifetime, LookupModelWrapperAddListenerClosure6(this, listener))
    }
  }

  override fun setVisibleItemsAsync(items: List<LookupElement>,
                                    itemCount: Int): Promise<Unit> {
    if (!lookupLifetime.isAlive) {
      return Promises.cancelledPromise()
    }

    val update = updateCounter.incrementAndGet()
    var oldValue = lookupModel.items.value
    // If the count matches and each lookup string equals the current item's short text, nothing
    // changes and a cancelled promise is returned instead of a resolved one.
    if (oldValue != null && itemCount == oldValue.lookupItemCount) {
      if (areEqual(items, oldValue.lookupItems, { it.lookupString }, { it.shortText })) {
        return Promises.cancelledPromise()
      }
    }

    // The conversion result is handled through thenInEdt, which wraps the handler in a helper
    // closure.
    return lookupElementToProtocol(items).thenInEdt { completionItems ->
      if (lookupLifetime.isAlive && update == updateCounter.get()) {
        // The model is read again because it may have changed while the conversion ran; an equal
        // result is skipped so listeners see no redundant update.
        oldValue = lookupModel.items.value

        if (itemCount == oldValue?.lookupItemCount) {
          if (areEqual(completionItems, oldValue?.lookupItems, { it.shortText }, { it.shortText })) {
            return@thenInEdt
          }
        }

        lookupModel.items.value = CustomLookupItemsModel(completionItems, itemCount, 0)
      }
    }
  }

  override fun queryItems(indices: IntRange): Promise<List<LookupElement>> {
    // Both IntRange ends are inclusive and are passed as they are, so 0..9 becomes IndexRange(0,
    // 9).
    val indexRange = IndexRange(indices.first, indices.last)
    // If the shared property now holds another model, this wrapper is stale and answers with an
    // empty list.
    if (lookupProperty.value !== lookupModel) {
      return Promises.resolvedPromise(emptyList())
    }
    return lookupModel.queryItems.start(lookupLifetime, indexRange).toAsyncPromise(lookupLifetime).thenAsync { items ->
      protocolToLookupElement(items)
    }
  }

  override fun hide() {
    // Only the wrapper whose model is current may clear the property, so hiding a stale wrapper
    // cannot close a newer lookup.
    if (lookupProperty.value !== lookupModel) {
      return
    }

    lookupProperty.set(null)
  }

  override fun show() {
    if (!lookupLifetime.isAlive) {
      return
    }

    val isShownProperty = lookupModel.isShown
    // A null value counts as not shown, so the flag is set.
    val isShown = isShownProperty.valueOrNull

    if (isShown == true) {
      return
    }

    isShownProperty.set(true)
  }

  companion object {
    /**
     * Success handling goes through a helper closure built from the handler.
     */
    fun <T> Promise<T>.onSuccessInEdt(handler: (T) -> Unit): Promise<T> {
      return onSuccess(LookupModelWrapperCompanionOnSuccessInEdtClosure(handler))
    }

    private fun <T> Promise<T>.thenInEdt(handler: (T) -> Unit): Promise<Unit> {
      return thenAsync(LookupModelWrapperCompanionThenInEdtClosure(handler))
    }

    /**
     * Compares two lists element by element after mapping each side to a key; a null or
     * differently sized second list gives false, and two empty lists give true.
     */
    private inline fun <U, V, R : Comparable<R>> areEqual(first: List<U>,
                                                          second: List<V>?,
                                                          firstMapping: (U) -> R?,
                                                          secondMapping: (V) -> R?): Boolean {
      if (second == null || first.size != second.size) {
        return false
      }

      return first.indices.all { idx ->
        firstMapping(first[idx]) == secondMapping(second[idx])
      }
    }
  }

  init {
    // The model's queryItems call is answered by a closure built from this wrapper.
    lookupModel.queryItems.set(handler = LookupModelWrapperClosure(this))
  }
}
