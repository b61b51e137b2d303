/*
 * Describes a clipboard change that removes one history item identified by an int, with a
 * marshaller that writes and reads only that int. Here id is declared as this class's own
 * property, not passed to a base constructor. equals, hashCode and print each look at id alone, so
 * two removals of the same id compare equal and hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdRemoveHistoryItem (
    val id: Int
) : RdClipboardChange() {
    //companion
    
    companion object : IMarshaller<RdRemoveHistoryItem> {
        override val _type: KClass<RdRemoveHistoryItem> = RdRemoveHistoryItem::class
        
        /**
         * Reads exactly one int, mirroring write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRemoveHistoryItem  {
            val id = buffer.readInt()
            return RdRemoveHistoryItem(id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRemoveHistoryItem)  {
            buffer.writeInt(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison means no subclass or other RdClipboardChange type can be equal to
        // this one.
        if (other == null || this::class != other::class) return false
        
        other as RdRemoveHistoryItem
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRemoveHistoryItem (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString goes through print, so any change to print also changes the text that toString
     * returns.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
