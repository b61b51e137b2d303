/*
 * Wraps one optional, polymorphic ValuePropertiesModelBase property as a bindable rd model node.
 * The companion marshaller writes the node's RdId and then the property, and read consumes them in
 * that same order before restoring the id with withId. The property is registered as the bindable
 * child "value", so it binds along with its parent, and callers reach it through value typed as
 * IOptProperty.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class LiveProperties private constructor(
    private val _value: RdOptionalProperty<ValuePropertiesModelBase>
) : RdBindableBase() {
    companion object : IMarshaller<LiveProperties> {
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<LiveProperties> = LiveProperties::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveProperties {
            val _id = RdId.read(buffer)
            // AbstractPolymorphic over ValuePropertiesModelBase lets the property hold any
            // concrete subtype of the value model; the public constructor builds the property with
            // the same serializer.
            val _value = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic<ValuePropertiesModelBase>(ValuePropertiesModelBase))
            return LiveProperties(_value).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveProperties) {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._value)
        }
    }
    //initializer
    init {
        // This first initializer runs before the second one, so the flag is already set when the
        // property is added as a child.
        _value.optimizeNested = true
    }

    init {
        bindableChildren.add("value" to _value)
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LiveProperties (")
        printer.indent {
            print("value = "); _value.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LiveProperties {
        // The copy gets a deep clone of the property but no RdId; within this class only read
        // assigns an id.
        return LiveProperties(_value.deepClonePolymorphic())
    }
    //other fields
    val value: IOptProperty<ValuePropertiesModelBase>
        get() = _value
    //constructor
    constructor() : this(
        RdOptionalProperty(AbstractPolymorphic<ValuePropertiesModelBase>(ValuePropertiesModelBase))
    )
}
