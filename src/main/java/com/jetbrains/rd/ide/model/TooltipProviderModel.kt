/*
 * Extends MarkupModelExtension with one remote call that takes a Long and answers with a
 * polymorphic TooltipModel. The public constructor builds that call with the Long marshaller and
 * TooltipModel's declaration. The private constructor is shared by read and deepClone, which pass
 * in an existing call. Both init blocks run on every construction path, so the call is always
 * marked async and registered as a bindable child.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class TooltipProviderModel private constructor(
    private val _getTooltip: RdCall<Long, TooltipModel>,
    key: String
) : MarkupModelExtension(
    key
)
{
    //companion
    
    companion object : IMarshaller<TooltipProviderModel> {
        override val _type: KClass<TooltipProviderModel> = TooltipProviderModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TooltipProviderModel  {
            // read consumes the id, the key and then the call, the same order that write produces.
            // The id is applied afterwards with withId.
            val _id = RdId.read(buffer)
            val key = buffer.readString()
            val _getTooltip = RdCall.read(ctx, buffer, FrameworkMarshallers.Long, AbstractPolymorphic(TooltipModel)) 
            return TooltipProviderModel(_getTooltip, key).withId(_id)			}
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TooltipProviderModel)  {
            value.rdid.write(buffer)
            buffer.writeString(value.key)
            RdCall.write(ctx, buffer, value._getTooltip) 		}
        
        
    }
    //fields
    val getTooltip: RdCall<Long, TooltipModel> get() = _getTooltip
    //initializer
    init {
        // Because this is set in an init block, calls built by read and deepClone get the flag
        // too, not only those made by the public constructor.
        _getTooltip.async = true
    }
    
    init {
        // The string here is the name under which the call is bound as a child, and it matches the
        // property name getTooltip.
        bindableChildren.add("getTooltip" to _getTooltip)
    }
    
    //secondary constructor
    constructor(
        key: String
    ) : this(
        RdCall<Long, TooltipModel>(FrameworkMarshallers.Long, AbstractPolymorphic(TooltipModel)),
        key
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TooltipProviderModel (")
        printer.indent {
            print("getTooltip = "); _getTooltip.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TooltipProviderModel  {
        // The clone copies the call and the key but does not carry over the rdid, unlike read,
        // which restores it.
        return TooltipProviderModel(
            _getTooltip.deepClonePolymorphic(),
            key
        )
    }
}
