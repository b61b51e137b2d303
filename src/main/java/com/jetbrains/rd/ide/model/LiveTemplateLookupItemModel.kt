/*
 * Holds one live-template lookup entry, a display name and an optional icon, and its companion
 * marshaller moves it through a buffer. write puts the name first and then the icon, and read
 * takes them back in that same order, so the two must change together. The icon goes through the
 * context's polymorphic serializers, so read gets back the concrete icon subtype that was written.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateLookupItemModel (
    val displayName: String,
    val icon: IconModel?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateLookupItemModel> {
        override val _type: KClass<LiveTemplateLookupItemModel> = LiveTemplateLookupItemModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateLookupItemModel  {
            val displayName = buffer.readString()
            // readNullable wraps the icon, so the polymorphic reader runs only when the writer
            // recorded a non-null icon.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel.Companion) }
            return LiveTemplateLookupItemModel(displayName, icon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateLookupItemModel)  {
            buffer.writeString(value.displayName)
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Needs the exact same runtime class; a subtype instance is never equal.
        if (other == null || other::class != this::class) return false
        
        other as LiveTemplateLookupItemModel
        
        if (displayName != other.displayName) return false
        if (icon != other.icon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + displayName.hashCode()
        // A null icon adds 0; for example, a name hashing to 5 with no icon gives 5*31+0 = 155.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateLookupItemModel (")
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("icon = "); icon.print(printer); println()
        }
        printer.print(")")
    }
}
