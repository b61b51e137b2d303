/*
 * Carries a snapshot of markup state: a list of highlighter ids, an integer counter and the
 * document version the snapshot belongs to. Its companion marshaller serializes it, and print
 * renders it for logs. As a data class it compares and hashes by these three values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class MarkupDumpInfo (
    val allIds: HighlighterIdList,
    val highlighterCounter: Int,
    val documentTimestamp: AbstractDocumentVersion
) : IPrintable {
    //companion
    
    companion object : IMarshaller<MarkupDumpInfo> {
        override val _type: KClass<MarkupDumpInfo> = MarkupDumpInfo::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MarkupDumpInfo  {
            val allIds = HighlighterIdList.read(ctx, buffer)
            val highlighterCounter = buffer.readInt()
            // The version is read polymorphically, so the concrete AbstractDocumentVersion subtype
            // comes from what writePolymorphic recorded in the stream, not from this code.
            val documentTimestamp = ctx.serializers.readPolymorphic<AbstractDocumentVersion>(ctx, buffer, AbstractDocumentVersion)
            return MarkupDumpInfo(allIds, highlighterCounter, documentTimestamp)
        }
        
        /**
         * The order must match read: the id list, then the counter, then the version.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MarkupDumpInfo)  {
            HighlighterIdList.write(ctx, buffer, value.allIds)
            buffer.writeInt(value.highlighterCounter)
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentTimestamp)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("MarkupDumpInfo (")
        printer.indent {
            print("allIds = "); allIds.print(printer); println()
            print("highlighterCounter = "); highlighterCounter.print(printer); println()
            print("documentTimestamp = "); documentTimestamp.print(printer); println()
        }
        printer.print(")")
    }
}
