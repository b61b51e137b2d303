// Stand-in for the rd library's IProperty: a settable property.
package com.jetbrains.rd.util.reactive

interface IProperty<T> : IPropertyView<T> {
    override var value: T
    fun set(newValue: T) { value = newValue }
}
