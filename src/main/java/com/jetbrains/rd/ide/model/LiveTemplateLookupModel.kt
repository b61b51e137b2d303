/*
 * Carries a lookup as an ordered list of items plus a FocusBehaviour enum, and its companion
 * marshaller writes and reads it. write sends the list first, passing each element to
 * LiveTemplateLookupItemModel's own write, and then the enum. read takes them in that same order,
 * so changing the order on one side alone breaks the stream. Items use the concrete item
 * marshaller rather than the polymorphic one, so each element is read back as a plain
 * LiveTemplateLookupItemModel.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LiveTemplateLookupModel (
    val items: List<LiveTemplateLookupItemModel>,
    val focusBehaviour: FocusBehaviour
) : IPrintable {
    //companion
    
    companion object : IMarshaller<LiveTemplateLookupModel> {
        override val _type: KClass<LiveTemplateLookupModel> = LiveTemplateLookupModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LiveTemplateLookupModel  {
            // Each element goes through the item marshaller, matching the element-by-element write
            // below.
            val items = buffer.readList { LiveTemplateLookupItemModel.read(ctx, buffer) }
            val focusBehaviour = buffer.readEnum<FocusBehaviour>()
            return LiveTemplateLookupModel(items, focusBehaviour)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LiveTemplateLookupModel)  {
            buffer.writeList(value.items) { v -> LiveTemplateLookupItemModel.write(ctx, buffer, v) }
            buffer.writeEnum(value.focusBehaviour)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as LiveTemplateLookupModel
        
        // List equality compares the items pairwise and in order, so the same items in a different
        // order are not equal.
        if (items != other.items) return false
        if (focusBehaviour != other.focusBehaviour) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A list folds its element hashes in order, and an empty list gives 1. With no items the
        // result is 1*31 plus focusBehaviour's hash.
        __r = __r*31 + items.hashCode()
        __r = __r*31 + focusBehaviour.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LiveTemplateLookupModel (")
        printer.indent {
            print("items = "); items.print(printer); println()
            print("focusBehaviour = "); focusBehaviour.print(printer); println()
        }
        printer.print(")")
    }
}
