/*
 * Holds a named keymap, its raw XML bytes and an optional parent, and converts it to and from an
 * rd buffer through the companion marshaller. `write` emits name, XML bytes, then the two nullable
 * fields, and `read` consumes them in exactly that order, so the two methods must change together.
 * The parent is itself a `RemoteControlKeymap`, so both directions recurse down the parent chain
 * until a missing parent ends it. Equality and hashing compare the byte array by content, so two
 * keymaps decoded from the same bytes count as equal.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

/**
 * Being a data class does not give content equality for the ByteArray field, which is why `equals`
 * and `hashCode` are written out below.
 */
data class RemoteControlKeymap (
    val name: kotlin.String,
    val xmlText: kotlin.ByteArray,
    val parentName: kotlin.String?,
    val parentKeymap: RemoteControlKeymap?
) : IPrintable {
    
    companion object : IMarshaller<RemoteControlKeymap> {
        override val _type: KClass<RemoteControlKeymap> = RemoteControlKeymap::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlKeymap  {
            // Field order here must match `write` exactly, because the buffer carries no field
            // names.
            val name = buffer.readString()
            val xmlText = buffer.readByteArray()
            // nullable fields are preceded by a presence flag
            val parentName = run  {
                val havingValue = buffer.readBoolean()
                if (havingValue)  buffer.readString()
                else  null
            }
            val parentKeymap = run  {
                val havingValue = buffer.readBoolean()
                // Recurses once per ancestor, so a keymap with two parents decodes three nested
                // objects.
                if (havingValue)  RemoteControlKeymap.read(ctx, buffer)
                else  null
            }
            return RemoteControlKeymap(name, xmlText, parentName, parentKeymap)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlKeymap)  {
            buffer.writeString(value.name)
            buffer.writeByteArray(value.xmlText)
            // `writeNullable` produces the flag-then-value layout that `read` expects for each
            // nullable field.
            buffer.writeNullable(value.parentName) { buffer.writeString(it) }
            buffer.writeNullable(value.parentKeymap) { RemoteControlKeymap.write(ctx, buffer, it) }
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RemoteControlKeymap
        
        if (name != other.name) return false
        // `contentEquals` compares the bytes themselves, so distinct arrays holding the same XML
        // still match.
        if (!(xmlText contentEquals other.xmlText)) return false
        if (parentName != other.parentName) return false
        // This delegates to the parent's own `equals`, so the whole ancestor chain is compared
        // recursively.
        if (parentKeymap != other.parentKeymap) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        // Uses the content hash so that keymaps which `equals` treats as equal also hash equally.
        __r = __r*31 + xmlText.contentHashCode()
        __r = __r*31 + if (parentName != null) parentName.hashCode() else 0
        __r = __r*31 + if (parentKeymap != null) parentKeymap.hashCode() else 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RemoteControlKeymap (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("xmlText = "); xmlText.print(printer); println()
            print("parentName = "); parentName.print(printer); println()
            print("parentKeymap = "); parentKeymap.print(printer); println()
        }
        printer.print(")")
    }
}
