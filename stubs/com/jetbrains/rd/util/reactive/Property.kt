// Stand-in for the rd library's Property: holds a value and fires a change when a different value is set.
package com.jetbrains.rd.util.reactive

open class Property<T>(defaultValue: T) : IProperty<T> {
    private val changeSignal = Signal<T>()
    override val change: ISource<T> get() = changeSignal

    @Volatile
    private var current: T = defaultValue

    override var value: T
        get() = current
        set(newValue) {
            if (current == newValue) return
            current = newValue
            changeSignal.fire(newValue)
        }

    override fun toString(): String = "Property($current)"
}
