/*
 * Describes an icon by a path and an optional byte body, and serializes both through rd's
 * interning context keyed "Protocol", so a repeated value can go on the wire as an interned
 * reference. The hand-written equals and hashCode compare the byte array by content. ByteArray's
 * own equality is by identity, which would make two sources with equal bytes differ. print renders
 * both fields for PrettyPrinter output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class IconSource (
    val path: String,
    val body: ByteArray?
) : IPrintable {
    
    companion object : IMarshaller<IconSource> {
        override val _type: KClass<IconSource> = IconSource::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IconSource  {
            // The path is read first and the body second; this order must match write, or the byte
            // array would be read as the path.
            val path = ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() }
            // readNullable first reads a presence flag; only when the flag is set is the byte
            // array read through interning, otherwise body is null.
            val body = buffer.readNullable { ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readByteArray() } }
            return IconSource(path, body)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconSource)  {
            // The callback receives the value to write when the interning step needs the content
            // itself on the wire.
            ctx.writeInterned(buffer, value.path, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            buffer.writeNullable(value.body) { ctx.writeInterned(buffer, it, "Protocol") { _, _, internedValue -> buffer.writeByteArray(internedValue) } }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as IconSource
        
        if (path != other.path) return false
        // contentEquals treats two null bodies as equal, and a null body against a non-null one as
        // different.
        if (!(body contentEquals other.body)) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + path.hashCode()
        // A null body contributes 0, so IconSource("a", null) hashes to "a".hashCode()*31.
        __r = __r*31 + (body?.contentHashCode() ?: 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IconSource (")
        printer.indent {
            print("path = "); path.print(printer); println()
            print("body = "); body.print(printer); println()
        }
        printer.print(")")
    }
}
