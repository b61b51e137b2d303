/*
 * Wraps a single IconModel as a ProtoViewModel and marshals it for the rd protocol. The companion
 * writes the object's rd id followed by the icon, and read takes them back in the same order
 * before reattaching the id to the rebuilt instance.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdThemedIconViewModel (
    val icon: IconModel
) : ProtoViewModel()
{
    //companion
    
    companion object : IMarshaller<RdThemedIconViewModel> {
        override val _type: KClass<RdThemedIconViewModel> = RdThemedIconViewModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdThemedIconViewModel  {
            // The id is read first because write emits rdid before the icon; swapping the order on
            // either side would misalign the buffer.
            val id = RdId.read(buffer)
            // Reading polymorphically rebuilds the concrete IconModel subtype that
            // writePolymorphic recorded, not just the base type.
            val icon = ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel
            return RdThemedIconViewModel(icon).withId(id) as RdThemedIconViewModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdThemedIconViewModel)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value.icon)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdThemedIconViewModel (")
        printer.indent {
            print("icon = "); icon.print(this); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdThemedIconViewModel   {
        // The clone reuses the same icon reference and is built without withId, so it does not
        // carry this instance's rd id.
        return RdThemedIconViewModel(
            icon
        )
    }
}
