// Stand-in for the rd library's OptProperty: an optional value that fires a change when a different value is set.
package com.jetbrains.rd.util.reactive

open class OptProperty<T : Any>() : IOptProperty<T> {
    constructor(value: T) : this() { current = value }

    private val changeSignal = Signal<T>()
    override val change: ISource<T> get() = changeSignal

    @Volatile
    private var current: T? = null

    override val valueOrNull: T? get() = current

    override fun set(newValue: T) {
        if (current == newValue) return
        current = newValue
        changeSignal.fire(newValue)
    }

    override fun toString(): String = "OptProperty($current)"
}
