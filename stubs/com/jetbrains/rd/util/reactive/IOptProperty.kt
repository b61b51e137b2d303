// Stand-in for the rd library's IOptProperty: a settable optional property.
package com.jetbrains.rd.util.reactive

interface IOptProperty<T : Any> : IOptPropertyView<T> {
    fun set(newValue: T)
}
