/*
 * Provides a list that threads can only append to and read while handlers observe each addition.
 * Reads and appends hold one lock only briefly, and handlers are called outside it. A new
 * subscriber first receives Add events for the elements already stored. It is then registered on
 * change under the lock, so no later append is missed or delivered twice.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.remoteDev.util.onTerminationOrNow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This implements the [IViewableList] interface in a concurrent-friendly way by
 * splitting the light-and-quick element processing and the (re)evaluation of the advised handlers.
 */
class AppendOnlyConcurrentViewableList<V : Any> : IViewableList<V> {
  /**
   * Guards storage. Every read and the append take it.
   */
  private val lock = Object()
  private val storage = mutableListOf<V>()

  /**
   * Handlers registered through change. The list is copy-on-write, so add can walk a snapshot
   * without holding the lock.
   */
  private val listeners = CopyOnWriteArrayList<(IViewableList.Event<V>) -> Unit>()

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<V>) -> Unit) {
    // Replays already stored elements outside the lock until caught up, then subscribes to new ones
    var seenUntilSize = 0
    while (true) {
      val fireEventsUntil: Int
      val fromIndex: Int
      val toIndex: Int
      synchronized(lock) {
        // Registering under the lock means any append either happened earlier and was replayed, or
        // will find this handler in its snapshot. Example: two stored elements are replayed as
        // indices 0 and 1. If a third arrives meanwhile, the next pass replays index 2 and then
        // subscribes.
        if (seenUntilSize >= size) {
          change.advise(lifetime, handler)
          return
        }
        fireEventsUntil = storage.size
        fromIndex = seenUntilSize
        toIndex = fireEventsUntil
      }
      for (j in fromIndex until toIndex) {
        handler(IViewableList.Event.Add(j, get(j)))
      }
      seenUntilSize = fireEventsUntil
    }
  }

  fun add(element: V) {
    val index: Int
    val listenersIterator = synchronized(lock) {
      storage.add(element)
      index = storage.size - 1
      // The iterator is a snapshot taken under the lock, so the handlers subscribed before this
      // append are the ones that receive its event.
      listeners.iterator()
    }
    listenersIterator.forEach {
      it(IViewableList.Event.Add(index, element))
    }
  }

  override val change: ISource<IViewableList.Event<V>> = object : ISource<IViewableList.Event<V>> {
    override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<V>) -> Unit) {
      listeners.add(handler)
      // If the lifetime is already terminated, the handler is removed at once.
      lifetime.onTerminationOrNow {
        listeners.remove(handler)
      }
    }
  }

  override val size: Int
    get() = synchronized(lock) { storage.size }

  override operator fun contains(element: V) = synchronized(lock) { storage.contains(element) }

  override fun containsAll(elements: Collection<V>) = synchronized(lock) { storage.containsAll(elements) }

  override operator fun get(index: Int): V = synchronized(lock) { storage[index] }

  override fun indexOf(element: V) = synchronized(lock) { storage.indexOf(element) }

  override fun lastIndexOf(element: V) = synchronized(lock) { storage.lastIndexOf(element) }

  override fun isEmpty() = size == 0

  override fun iterator() = listIterator()

  override fun listIterator() = listIterator(0)

  override fun listIterator(index: Int): ListIterator<V> {
    // The bound is fixed at creation, so elements appended later are not visited. Existing indices
    // stay valid because the list only grows.
    val maxIndex = size
    return object: ListIterator<V> {
      var current: Int = index

      override fun hasNext() = current < maxIndex

      override fun hasPrevious() = current > 0

      override fun nextIndex() = current

      override fun previousIndex() = current - 1

      override fun next(): V = when(hasNext()) {
        true -> get(current++)
        else -> error("No next element")
      }

      override fun previous(): V = when(hasPrevious()) {
        true -> get(--current)
        else -> error("No previous element")
      }
    }
  }

  override fun subList(fromIndex: Int, toIndex: Int): List<V> = TODO("intentionally not implemented")
}
