// Stand-in for the rd library's ViewableList: a list that fires an event for each add, remove and update.
package com.jetbrains.rd.util.reactive

open class ViewableList<T>(private val storage: MutableList<T> = ArrayList()) : IMutableViewableList<T>, List<T> by storage {
    private val changeSignal = Signal<IViewableList.Event<T>>()
    override val change: ISource<IViewableList.Event<T>> get() = changeSignal

    override fun add(element: T): Boolean { add(storage.size, element); return true }
    override fun add(index: Int, element: T) {
        storage.add(index, element)
        changeSignal.fire(IViewableList.Event.Add(index, element))
    }
    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        var i = index
        for (e in elements) add(i++, e)
        return elements.isNotEmpty()
    }
    override fun addAll(elements: Collection<T>): Boolean = addAll(storage.size, elements)
    override fun clear() { for (i in storage.indices.reversed()) removeAt(i) }
    override fun remove(element: T): Boolean {
        val i = storage.indexOf(element)
        if (i < 0) return false
        removeAt(i)
        return true
    }
    override fun removeAll(elements: Collection<T>): Boolean = removeIfMatches { it in elements }
    override fun retainAll(elements: Collection<T>): Boolean = removeIfMatches { it !in elements }
    private fun removeIfMatches(p: (T) -> Boolean): Boolean {
        var changed = false
        for (i in storage.indices.reversed()) if (p(storage[i])) { removeAt(i); changed = true }
        return changed
    }
    override fun removeAt(index: Int): T {
        val old = storage.removeAt(index)
        changeSignal.fire(IViewableList.Event.Remove(index, old))
        return old
    }
    override fun set(index: Int, element: T): T {
        val old = storage.set(index, element)
        if (old != element) changeSignal.fire(IViewableList.Event.Update(index, old, element))
        return old
    }
    override fun iterator(): MutableIterator<T> = listIterator()
    override fun listIterator(): MutableListIterator<T> = listIterator(0)
    override fun listIterator(index: Int): MutableListIterator<T> = object : MutableListIterator<T> {
        private var next = index
        private var last = -1
        override fun hasNext() = next < storage.size
        override fun hasPrevious() = next > 0
        override fun next(): T { last = next; return storage[next++] }
        override fun previous(): T { last = --next; return storage[next] }
        override fun nextIndex() = next
        override fun previousIndex() = next - 1
        override fun add(element: T) { this@ViewableList.add(next++, element); last = -1 }
        override fun remove() { check(last >= 0); this@ViewableList.removeAt(last); if (last < next) next--; last = -1 }
        override fun set(element: T) { check(last >= 0); this@ViewableList[last] = element }
    }
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> = ArrayList(storage.subList(fromIndex, toIndex))
    override fun toString(): String = storage.toString()
    override fun equals(other: Any?): Boolean = storage == other
    override fun hashCode(): Int = storage.hashCode()
}
