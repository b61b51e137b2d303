/*
 * Wraps a list of ValueEntityModelBase values in a bindable rd object, adding the list to
 * bindableChildren under the name "list" at construction. The companion marshaller writes the
 * object's RdId first and then the list, with each element written polymorphically. read consumes
 * them in the same order and reattaches the id with withId. deepClone builds a fresh wrapper from
 * a polymorphic deep copy of the list.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Wrapper for List<ValueEntityModel> to have it bound as
 * children of some specific entity.
 */
class ImmutableListChildrenWrapper (
    val list: List<ValueEntityModelBase>
) : RdBindableBase() {
    init {
        // Because this runs in init, instances made by read and deepClone also get the list
        // registered as a child.
        bindableChildren.add("list" to list)
    }

    //companion

    companion object : IMarshaller<ImmutableListChildrenWrapper> {
        override val _type: KClass<ImmutableListChildrenWrapper> get() = ImmutableListChildrenWrapper::class


        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImmutableListChildrenWrapper  {
            // The id must be read before the list because write puts it first in the buffer.
            val id = RdId.read(buffer)
            // Each element is read through the polymorphic serializers, so the concrete subtype
            // written by the sender is restored rather than the base type.
            val res = ImmutableListChildrenWrapper(buffer.readList({ ctx.serializers.readPolymorphic(ctx, buffer, ValueEntityModelBase) }) as (List<com.jetbrains.rd.ide.model.ValueEntityModelBase>))
            // withId gives the new instance the sender's RdId, so both sides refer to it by the
            // same id.
            return res.withId(id)
        }


        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImmutableListChildrenWrapper)  {
            value.rdid.write(buffer)
            buffer.writeList(value.list) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v)  }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImmutableListChildrenWrapper (")
        printer.indent {
            print("list = "); list.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ImmutableListChildrenWrapper   {
        // The elements are cloned polymorphically, so each copy keeps its own concrete subtype.
        return ImmutableListChildrenWrapper(list.deepClonePolymorphic())
    }
}
