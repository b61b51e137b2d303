/*
 * Carries one item made of Int children, a list of RdTextChunk text, an optional IconModel icon, a
 * helper flag and an optional Int background colour, together with its wire format. The companion
 * marshaller writes the five fields in declaration order and reads them back in that same order,
 * so read and write must always change together. Text chunks go through the RdTextChunk
 * marshaller, and the icon goes through the polymorphic serializers so its concrete subtype
 * survives the round trip. equals, hashCode and print cover all five fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdLocalChangesItem (
    val children: List<Int>,
    val text: List<RdTextChunk>,
    val icon: IconModel?,
    val isHelperNode: Boolean,
    val backgroundColor: Int?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdLocalChangesItem> {
        override val _type: KClass<RdLocalChangesItem> = RdLocalChangesItem::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLocalChangesItem  {
            val children = buffer.readList { buffer.readInt()}
            val text = buffer.readList { RdTextChunk.read(ctx, buffer)}
            // readNullable handles the null case; a non-null icon is read through
            // ctx.serializers.readPolymorphic, which picks the concrete IconModel subtype from
            // what writePolymorphic stored, and is then cast back to IconModel.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            val isHelperNode = buffer.readBool()
            val backgroundColor = buffer.readNullable { buffer.readInt() }
            return RdLocalChangesItem(children, text, icon, isHelperNode, backgroundColor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLocalChangesItem)  {
            buffer.writeList(value.children) { v -> buffer.writeInt(v)}
            buffer.writeList(value.text) { v -> RdTextChunk.write(ctx, buffer, v)}
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeBool(value.isHelperNode)
            // A non-null colour is written by RdLocalChangesItemWriteBackgroundColor on the same
            // buffer, and what it writes has to match the single readInt the reader performs for
            // this field.
            buffer.writeNullable(value.backgroundColor, RdLocalChangesItemWriteBackgroundColor(buffer))
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdLocalChangesItem
        
        if (children != other.children) return false
        if (text != other.text) return false
        if (icon != other.icon) return false
        if (isHelperNode != other.isHelperNode) return false
        if (backgroundColor != other.backgroundColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + children.hashCode()
        __r = __r*31 + text.hashCode()
        // A null icon or colour contributes 0, so an item whose icon is null hashes the same as
        // one whose icon hash happens to be 0; fields are folded in declaration order with
        // multiplier 31.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + isHelperNode.hashCode()
        __r = __r*31 + if (backgroundColor != null) backgroundColor.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLocalChangesItem (")
        printer.indent {
            print("children = "); children.print(printer); println()
            print("text = "); text.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("isHelperNode = "); isHelperNode.print(printer); println()
            print("backgroundColor = "); backgroundColor.print(printer); println()
        }
        printer.print(")")
    }
}
