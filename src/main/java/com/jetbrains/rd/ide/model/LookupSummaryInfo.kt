/*
 * Carries a list of summary items plus a signature flag. On the wire it is the item list followed
 * by one boolean. The companion is the marshaller, and each item is encoded by SummaryInfoItem's
 * own read and write. As a data class it compares by value, and print shows both fields inside an
 * indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LookupSummaryInfo (
    val items: List<SummaryInfoItem>,
    val isSignature: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LookupSummaryInfo> {
        override val _type: KClass<LookupSummaryInfo> = LookupSummaryInfo::class
        
        /**
         * Fields are read in the exact order write emits them. An empty list reads back as empty
         * items.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LookupSummaryInfo  {
            val items = buffer.readList { SummaryInfoItem.read(ctx, buffer)}
            val isSignature = buffer.readBool()
            return LookupSummaryInfo(items, isSignature)
        }
        
        /**
         * Items go first and the flag goes last. If this order changes, read must change with it.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LookupSummaryInfo)  {
            buffer.writeList(value.items) { v -> SummaryInfoItem.write(ctx, buffer, v)   }
            buffer.writeBool(value.isSignature)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LookupSummaryInfo (")
        printer.indent {
            print("items = "); items.print(printer); println()
            print("isSignature = "); isSignature.print(printer); println()
        }
        printer.print(")")
    }
}
