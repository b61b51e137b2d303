/*
 * Holds an integer offset, a flag for which side the offset sticks to, and a
 * DocumentTimestampModel as one immutable value, and moves it across the wire through the
 * companion marshaller. write emits the offset, then the flag, then hands the document to
 * DocumentTimestampModel's own marshaller. read takes the three fields back in that same order, so
 * the two methods must always change together. equals, hashCode and print all walk the same three
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

@Suppress("UNUSED_VARIABLE", "UNUSED_ANONYMOUS_PARAMETER")
class OffsetTimestampModel (val offset: Int, val isStickingToRight: Boolean = false, val document: DocumentTimestampModel ) : UpgradableActionTimestampModel() {
    
    companion object : IMarshaller<OffsetTimestampModel> {
        override val _type: KClass<OffsetTimestampModel> = OffsetTimestampModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OffsetTimestampModel {
            // Fields are read by position, so this order must match write exactly. Moving one read
            // would shift every value that follows it.
            val offset = buffer.readInt()
            val isStickingToRight = buffer.readBool()
            val document = DocumentTimestampModel.read(ctx, buffer)
            return OffsetTimestampModel(offset, isStickingToRight, document)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OffsetTimestampModel)  {
            buffer.writeInt(value.offset)
            buffer.writeBool(value.isStickingToRight)
            DocumentTimestampModel.write(ctx, buffer, value.document)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes means an instance never equals an instance of a
        // subclass, even when every field matches.
        if (other == null || this::class != other::class) return false
        
        other as OffsetTimestampModel
        
        if (offset != other.offset) return false
        if (isStickingToRight != other.isStickingToRight) return false
        if (document != other.document) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Worked example: with offset 5 and isStickingToRight false, __r goes from 0 to 5, then to
        // 5*31 + 1237 = 1392 (the Boolean hash of false), then to 1392*31 = 43152 plus the
        // document hash.
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + isStickingToRight.hashCode()
        __r = __r*31 + document.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("OffsetTimestampModel (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("isStickingToRight = "); isStickingToRight.print(printer); println()
            print("document = "); document.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString(): String {
        // toString reuses print with a single-line printer, so the field layout is defined only in
        // print.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
