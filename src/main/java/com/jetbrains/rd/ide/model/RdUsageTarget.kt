/*
 * Each RdUsageTarget is a bindable protocol entity holding an index, a name, an optional reactive
 * validity flag and an optional polymorphic icon. The companion marshaller writes these in a fixed
 * order, and the reader rebuilds them in that same order. The public constructor creates a fresh
 * validity property. The private one takes an existing property, as read and deepClone need. The
 * init block registers that property as a child, so it is bound together with its owner.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class RdUsageTarget private constructor(
        val index: Int,
        val name: String,
        private val _isValid: RdOptionalProperty<Boolean>,
        val icon: IconModel?
) : RdBindableBase() {
    companion object : IMarshaller<RdUsageTarget> {
        override val _type = RdUsageTarget::class

        /**
         * Read order must mirror write exactly: id, index, name, validity property, then the
         * nullable icon. A change on one side only would misalign every later field in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageTarget {
            val id = RdId.read(buffer)
            val index = buffer.readInt()
            val name = buffer.readString()
            val isValid = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The icon goes through the polymorphic serializers, so the concrete IconModel subtype
            // is restored from its registered type. It is null when the nullable marker says it is
            // absent.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            // withId restores the wire id, so the rebuilt object refers to the same entity as the
            // writer's.
            return RdUsageTarget(index, name, isValid, icon).withId(id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageTarget) {
            value.rdid.write(buffer)
            buffer.writeInt(value.index)
            buffer.writeString(value.name)
            // The property serializes itself through its own marshaller call rather than as a
            // plain Boolean.
            RdOptionalProperty.write(ctx, buffer, value._isValid)
            buffer.writeNullable(value.icon) {
                ctx.serializers.writePolymorphic(ctx, buffer, it)
            }
        }
    }
    //fields
    val isValid: IOptProperty<Boolean>
        get() = _isValid as IOptProperty<Boolean>
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsageTarget (")
        printer.indent {
            print("index = "); index.print(printer); println()
            print("name = "); name.print(printer); println()
            // This prints the backing property object, not just its current Boolean value.
            print("isValid = "); _isValid.print(printer); println()
            print("icon = "); icon.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdUsageTarget   {
        // The validity property is deep-cloned, so the copy has its own reactive state, while the
        // icon reference is passed over unchanged.
        return RdUsageTarget(
            index,
            name,
            _isValid.deepClonePolymorphic(),
            icon
        )
    }
    //initializer
    init {
        _isValid.optimizeNested = true
        // Without this registration the validity property would not be bound along with this
        // object.
        bindableChildren.add("isValid" to _isValid)
    }

    //secondary constructor
    constructor(
        index: Int,
        name: String,
        icon: IconModel?
    ) : this(
        index,
        name,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        icon
    )
}
