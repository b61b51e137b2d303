/*
 * Holds one find-in-project match: the chunks used to display it, an optional line, an offset and
 * length, the file id and a path. The companion marshaller reads and writes the fields in
 * declaration order, and read and write must keep that order identical. The file id goes through
 * the context's polymorphic serializers, so the concrete RdFileId subtype is kept across the wire.
 * The print method writes each field on its own indented line between the header and the closing
 * parenthesis.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdTextChunk
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdFindInProjectUsage (
    val presentation: List<RdTextChunk>,
    val line: Int?,
    val offset: Int,
    val length: Int,
    val fileId: RdFileId,
    val path: String
) : IPrintable {
    companion object : IMarshaller<RdFindInProjectUsage> {
        override val _type: KClass<RdFindInProjectUsage> = RdFindInProjectUsage::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFindInProjectUsage {
            val presentation = buffer.readList { RdTextChunk.read(ctx, buffer) }
            // The line may be absent, so it uses the readNullable/writeNullable pair and comes
            // back as null rather than as a number.
            val line = buffer.readNullable { buffer.readInt() }
            val offset = buffer.readInt()
            val length = buffer.readInt()
            // The concrete RdFileId type is resolved through ctx.serializers, not read with a
            // fixed marshaller.
            val fileId = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId)
            val path = buffer.readString()
            return RdFindInProjectUsage(presentation, line, offset, length, fileId, path)
        }

        /**
         * This mirrors read step by step; reordering any write here without changing read would
         * corrupt every later field.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFindInProjectUsage) {
            buffer.writeList(value.presentation) { v -> RdTextChunk.write(ctx, buffer, v) }
            buffer.writeNullable(value.line) { buffer.writeInt(it) }
            buffer.writeInt(value.offset)
            buffer.writeInt(value.length)
            ctx.serializers.writePolymorphic(ctx, buffer, value.fileId)
            buffer.writeString(value.path)
        }
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFindInProjectUsage (")
        printer.indent {
            print("presentation = "); presentation.print(printer); println()
            print("line = "); line.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("length = "); length.print(printer); println()
            print("fileId = "); fileId.print(printer); println()
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }
}
