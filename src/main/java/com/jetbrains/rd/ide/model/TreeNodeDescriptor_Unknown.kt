/*
 * Holds a tree node descriptor of an unrecognised subtype: the four base fields plus its type id
 * and the extra bytes past them. Equality, hashing and printing use only the base fields, while
 * the marshaller writes the base fields followed by the raw extra bytes. That is the same layout
 * TreeNodeDescriptor.readUnknownInstance consumes, so a read and write round trip keeps the
 * payload. Reading through this marshaller is not supported.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * @suppress
 */
class TreeNodeDescriptor_Unknown(
    presentation: List<RdColoredFragment>,
    icon: IconModel?,
    hasChildren: Boolean,
    canNavigate: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : TreeNodeDescriptor(presentation, icon, hasChildren, canNavigate), IUnknownInstance {
    /**
     * Compares only the four base fields; two instances differing only in unknownId or
     * unknownBytes are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as TreeNodeDescriptor_Unknown

        if (presentation != other.presentation) return false
        if (icon != other.icon) return false
        if (hasChildren != other.hasChildren) return false
        if (canNavigate != other.canNavigate) return false

        return true
    }

    /**
     * Combines the same four fields as equals with the 31-multiplier scheme, a null icon counting
     * as 0.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + presentation.hashCode()
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + hasChildren.hashCode()
        __r = __r*31 + canNavigate.hashCode()
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("TreeNodeDescriptor_Unknown (")
        // Each field goes on its own indented line inside the parentheses.
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("hasChildren = "); hasChildren.print(printer); println()
            print("canNavigate = "); canNavigate.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()

    companion object : IMarshaller<TreeNodeDescriptor_Unknown> {
        override val _type: KClass<TreeNodeDescriptor_Unknown> = TreeNodeDescriptor_Unknown::class
        
        // Always throws; instances come from readUnknownInstance instead.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TreeNodeDescriptor_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        
        // Field order must match readUnknownInstance; the extra bytes go last with no length
        // prefix, their size implied by the enclosing object size.
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TreeNodeDescriptor_Unknown) {
            buffer.writeList(value.presentation) { v -> RdColoredFragment.write(ctx, buffer, v) }
            buffer.writeNullable(value.icon) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeBool(value.hasChildren)
            buffer.writeBool(value.canNavigate)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
}
