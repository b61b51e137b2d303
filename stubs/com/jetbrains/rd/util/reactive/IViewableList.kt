// Stand-in for the rd library's IViewableList: a list whose changes are delivered to handlers; advising first replays the items as adds.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IViewableList<T> : List<T>, ISource<IViewableList.Event<T>> {
    sealed class Event<T>(val index: Int) {
        class Add<T>(index: Int, val newValue: T) : Event<T>(index) { override fun toString() = "Add $index:$newValue" }
        class Remove<T>(index: Int, val oldValue: T) : Event<T>(index) { override fun toString() = "Remove $index:$oldValue" }
        class Update<T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index) { override fun toString() = "Update $index:$oldValue->$newValue" }

        val newValueOpt: T? get() = when (this) { is Add -> newValue; is Update -> newValue; is Remove -> null }
    }

    val change: ISource<Event<T>>

    override fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {
        if (!lifetime.isAlive) return
        change.advise(lifetime, handler)
        toList().forEachIndexed { i, v -> handler(Event.Add(i, v)) }
    }

    /** Each change as (kind, index, value); an update is a removal of the old value then an addition of the new one. */
    fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) {
        advise(lifetime) { e ->
            when (e) {
                is Event.Add -> handler(AddRemove.Add, e.index, e.newValue)
                is Event.Remove -> handler(AddRemove.Remove, e.index, e.oldValue)
                is Event.Update -> { handler(AddRemove.Remove, e.index, e.oldValue); handler(AddRemove.Add, e.index, e.newValue) }
            }
        }
    }
}
