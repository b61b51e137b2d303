// Stand-in for the rd library's RdProperty: a property with a default value, kept equal on both ends of the protocol.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.reactive.IProperty

class RdProperty<T>(defaultValue: T, valueSerializer: ISerializer<T> = Polymorphic()) : RdPropertyBase<T>(valueSerializer), IProperty<T> {
    init {
        hasValueInternal = true
        current = defaultValue
    }

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdProperty<T> {
            val id = RdId.read(buffer)
            buffer.readBoolean()
            val value = valueSerializer.read(ctx, buffer)
            return RdProperty(value, valueSerializer).withId(id)
        }

        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProperty<T> = read(ctx, buffer, Polymorphic())

        fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProperty<T>) {
            value.rdid.write(buffer)
            value.writeValue(ctx, buffer)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override var value: T
        get() = current as T
        set(newValue) = setLocal(newValue)

    override fun set(newValue: T) = setLocal(newValue)

    override fun deepClone(): RdProperty<T> = RdProperty(value.deepClonePolymorphic(), valueSerializer)
}
