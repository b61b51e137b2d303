/*
 * A code-structure tree node as an immutable value with offsets, a name, an optional icon and an
 * optional declaration range. The companion object is its marshaller and writes each field in a
 * fixed order that read must mirror. The node holds no nested node objects, only Int values in
 * children. equals and hashCode cover all eight fields, and print shows them all indented.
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

data class CodeStructureTreeNode (
    val id: Int,
    val children: List<Int>,
    val navigable: Boolean,
    val offset: Int,
    val endOffset: Int,
    val name: String,
    val icon: IconModel?,
    val declarationRange: RdTextRange?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeStructureTreeNode> {
        override val _type: KClass<CodeStructureTreeNode> = CodeStructureTreeNode::class
        
        /**
         * Fields are read in exactly the order write emits them: id, children, navigable, offset,
         * endOffset, name, icon, declarationRange. Reordering either side alone would make every
         * later field decode from the wrong bytes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeStructureTreeNode  {
            val id = buffer.readInt()
            val children = buffer.readList { buffer.readInt() }
            val navigable = buffer.readBool()
            val offset = buffer.readInt()
            val endOffset = buffer.readInt()
            val name = buffer.readString()
            // The icon goes through ctx.serializers, so the concrete IconModel subtype written by
            // writePolymorphic is restored, not only the base type.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            // The range uses RdTextRange's own read directly, with no polymorphic dispatch.
            val declarationRange = buffer.readNullable { RdTextRange.read(ctx, buffer) }
            return CodeStructureTreeNode(id, children, navigable, offset, endOffset, name, icon, declarationRange)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeStructureTreeNode)  {
            buffer.writeInt(value.id)
            // Children are written one Int per element in list order, and an empty list
            // round-trips as an empty list.
            buffer.writeList(value.children)  { index -> buffer.writeInt(index) }
            buffer.writeBool(value.navigable)
            buffer.writeInt(value.offset)
            buffer.writeInt(value.endOffset)
            buffer.writeString(value.name)
            // A null icon or range is handled by writeNullable without calling the lambda, and
            // readNullable returns null on the read side.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.declarationRange) { RdTextRange.write(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, and then all eight fields in declaration order, stopping
        // at the first mismatch.
        if (other == null || other::class != this::class) return false
        
        other as CodeStructureTreeNode
        
        if (id != other.id) return false
        // List equality depends on order: children [1, 2] and [2, 1] are unequal.
        if (children != other.children) return false
        if (navigable != other.navigable) return false
        if (offset != other.offset) return false
        if (endOffset != other.endOffset) return false
        if (name != other.name) return false
        if (icon != other.icon) return false
        if (declarationRange != other.declarationRange) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the fields into a 31-multiplier hash. For id 2 the first step gives 0*31+2 = 2,
        // and the next step gives 2*31 plus the children hash. Int overflow wraps silently.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + children.hashCode()
        __r = __r*31 + navigable.hashCode()
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + name.hashCode()
        // A null icon or range adds 0 through Kotlin's nullable hashCode extension, which matches
        // equals treating two nulls as equal.
        __r = __r*31 + icon.hashCode()
        __r = __r*31 + declarationRange.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each field on its own indented line with the same name it has in the constructor.
        printer.println("CodeStructureTreeNode (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("children = "); children.print(printer); println()
            print("navigable = "); navigable.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("name = "); name.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("declarationRange = "); declarationRange.print(printer); println()
        }
        printer.print(")")
    }
}
