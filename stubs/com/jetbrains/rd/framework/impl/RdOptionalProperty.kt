// Stand-in for the rd library's RdOptionalProperty: a property that starts without a value, kept equal on both ends of the protocol.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.reactive.IOptProperty

class RdOptionalProperty<T : Any>(valueSerializer: ISerializer<T> = Polymorphic()) : RdPropertyBase<T>(valueSerializer), IOptProperty<T> {
    companion object {
        fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdOptionalProperty<T> {
            val id = RdId.read(buffer)
            val res = RdOptionalProperty(valueSerializer).withId(id)
            if (buffer.readBoolean()) res.initValue(valueSerializer.read(ctx, buffer))
            return res
        }

        fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer): RdOptionalProperty<T> = read(ctx, buffer, Polymorphic())

        fun <T : Any> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdOptionalProperty<T>) {
            value.rdid.write(buffer)
            value.writeValue(ctx, buffer)
        }
    }

    override val valueOrNull: T? get() = if (hasValueInternal) current else null

    override fun set(newValue: T) = setLocal(newValue)

    override fun deepClone(): RdOptionalProperty<T> = RdOptionalProperty(valueSerializer).also { c ->
        valueOrNull?.let { c.initValue(it.deepClonePolymorphic()) }
    }
}
