/*
 * Holds an icon's identity, path and list of IconSource entries, together with a marshaller that
 * writes them in a fixed order. The path goes through the context's "Protocol" intern table, while
 * identity and sources are written inline. Although this is a data class, the explicit equals and
 * hashCode use identity alone, so path and sources never affect equality.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImageIconInternWrapper(
    val identity: Long,
    val path: String,
    val sources: List<IconSource>
) : IPrintable {
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ImageIconInternWrapper

        // Path and sources are ignored here. Two wrappers with identity 7 but different paths are
        // equal, and hashCode must stay limited to the same field.
        if (identity != other.identity) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Hashes identity only, which matches equals. Adding a field here without adding it to
        // equals would still be valid, but the reverse would not be.
        __r = __r*31 + identity.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImageIconInternWrapper (")
        printer.indent {
            print("identity = "); identity.print(printer); println()
            print("path = "); path.print(printer); println()
            print("sources = "); sources.print(printer); println()
        }
        printer.print(")")
    }
    companion object : IMarshaller<ImageIconInternWrapper> {
        override val _type: KClass<ImageIconInternWrapper> = ImageIconInternWrapper::class

        /**
         * Named arguments are evaluated in source order, so the buffer is consumed as long,
         * interned path, then list, mirroring write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ImageIconInternWrapper(
            identity = buffer.readLong(),
            path =
                ctx.readInterned(buffer, "Protocol") { _, _ -> buffer.readString() },
            sources = buffer.readList { IconSource.read(ctx, buffer) }
        )

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconInternWrapper)  {
            buffer.writeLong(value.identity)
            // Uses the "Protocol" key, matching the one read passes. The lambda gives the encoding
            // for the string itself.
            ctx.writeInterned(buffer, value.path, "Protocol") { _, _, internedValue -> buffer.writeString(internedValue) }
            // Each element is encoded by IconSource's marshaller, which read decodes with
            // IconSource.read.
            buffer.writeList(value.sources) { v -> IconSource.write(ctx, buffer, v) }
        }

    }
}
