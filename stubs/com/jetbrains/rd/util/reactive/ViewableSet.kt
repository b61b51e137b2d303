// Stand-in for the rd library's ViewableSet: a set (in insertion order) that fires an event for each add and remove.
package com.jetbrains.rd.util.reactive

open class ViewableSet<T : Any>(private val storage: MutableSet<T> = LinkedHashSet()) : IMutableViewableSet<T>, Set<T> by storage {
    private val changeSignal = Signal<IViewableSet.Event<T>>()
    override val change: ISource<IViewableSet.Event<T>> get() = changeSignal

    override fun add(element: T): Boolean {
        if (!storage.add(element)) return false
        changeSignal.fire(IViewableSet.Event(AddRemove.Add, element))
        return true
    }
    override fun remove(element: T): Boolean {
        if (!storage.remove(element)) return false
        changeSignal.fire(IViewableSet.Event(AddRemove.Remove, element))
        return true
    }
    override fun addAll(elements: Collection<T>): Boolean = elements.fold(false) { acc, e -> add(e) || acc }
    override fun removeAll(elements: Collection<T>): Boolean = elements.fold(false) { acc, e -> remove(e) || acc }
    override fun retainAll(elements: Collection<T>): Boolean = removeAll(storage.filter { it !in elements })
    override fun clear() { for (e in storage.toList()) remove(e) }
    override fun iterator(): MutableIterator<T> = object : MutableIterator<T> {
        private val it = storage.toList().iterator()
        private var last: T? = null
        override fun hasNext() = it.hasNext()
        override fun next(): T = it.next().also { last = it }
        override fun remove() { this@ViewableSet.remove(last!!) }
    }
    override fun toString(): String = storage.toString()
    override fun equals(other: Any?): Boolean = storage == other
    override fun hashCode(): Int = storage.hashCode()
}
