/*
 * Holds a ValuePropertiesModelBase identified only by an RdId, with its three base fields plus
 * bytes kept unparsed. The companion marshaller writes the base fields in a fixed order and then
 * the stored bytes, but cannot read one back, so instances come from the constructor. Equality,
 * hashing and printing use only the three base fields; unknownId and unknownBytes are ignored.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.NotImplementedError
import kotlin.reflect.KClass

class ValuePropertiesModelBase_Unknown (
    type: String?,
    value: List<ValuePresentationPart>,
    hasChildren: Boolean,
    override val unknownId: RdId,
    val unknownBytes: ByteArray,
) : ValuePropertiesModelBase(type, value, hasChildren), IUnknownInstance {
    
    companion object : IMarshaller<ValuePropertiesModelBase_Unknown> {
        override val _type: KClass<ValuePropertiesModelBase_Unknown> = ValuePropertiesModelBase_Unknown::class
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValuePropertiesModelBase_Unknown {
            // Always throws, so this marshaller is write-only.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        
        @Suppress("DuplicatedCode")
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValuePropertiesModelBase_Unknown)  {
            // Field order is null-marker type, part count, each part, flag, then the stored bytes,
            // which follow the known fields.
            buffer.writeNullable(value.type) { buffer.writeString(it) }
            // The count tells a reader how many parts follow; an empty list writes 0 and no parts.
            buffer.writeInt(value.value.size)
            value.value.forEach { v -> ValuePresentationPart  .write(ctx, buffer, v) }
            buffer.writeBool(value.hasChildren)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    
    
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so an instance of another
        // ValuePropertiesModelBase subclass with equal fields is still unequal.
        if (other == null || this::class != other::class) return false
        if (type != (other as ValuePropertiesModelBase_Unknown).type) return false
        if (value != (other as ValuePropertiesModelBase_Unknown).value) return false
        if (hasChildren != (other as ValuePropertiesModelBase_Unknown).hasChildren) return false
        return true
    }
    
    override fun hashCode(): Int  {
        // For example, with type null, an empty value list (hash 1) and hasChildren true (hash
        // 1231), the result is (0*31+1)*31+1231 = 1262.
        var __r = 0
        __r = __r*31 + (type?.hashCode() ?: 0)
        __r = __r*31 + value.hashCode()
        __r = __r*31 + hasChildren.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValuePropertiesModelBase_Unknown (")
        printer.indent {
            print("type = "); type.print(printer); println()
            print("value = "); value.print(printer); println()
            print("hasChildren = "); hasChildren.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // The single-line printer collapses the indented print layout onto one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
