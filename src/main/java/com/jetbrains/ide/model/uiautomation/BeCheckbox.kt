package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * The constructor is private. Callers use the no-argument constructor, which starts the property
 * at false, or read, which restores it from the buffer.
 */
class BeCheckbox private constructor(
    private val _property: RdProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeCheckbox> {
        override val _type: KClass<BeCheckbox> = BeCheckbox::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCheckbox  {
            val _id = RdId.read(buffer)
            // Reads in the same order write emits: id first, then the boolean property.
            val _property = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            return BeCheckbox(_property).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCheckbox)  {
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._property)
        }
        
        
    }
    //fields
    val property: IProperty<Boolean> get() = _property
    //initializer
    init {
        // Registering the property as the child "property" makes it bind and unbind together with
        // this checkbox.
        bindableChildren.add("property" to _property)
    }
    //secondary constructor
    constructor() : this(RdProperty<Boolean>(false, FrameworkMarshallers.Bool))
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCheckbox (")
        printer.indent {
            print("property = "); _property.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCheckbox   {
        // Deep-copies the property, but the clone does not receive this object's RdId.
        return BeCheckbox(_property.deepClonePolymorphic())
    }
}
