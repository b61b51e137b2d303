/*
 * Carries a window id and a list of selected node ids as a value that can cross the protocol. The
 * companion marshaller writes the window id and then the node id list, and reads them back in the
 * same order. Equality and hashing cover both fields, with the list compared element by element.
 * toString reuses the pretty printer in single-line form.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class LocalChangesTimestampModel (
    val windowId : Int,
    val selectedNodeIds : List<Int>
) : UpgradableActionTimestampModel() {
    //companion
    
    companion object : IMarshaller<LocalChangesTimestampModel> {
        override val _type: KClass<LocalChangesTimestampModel> = LocalChangesTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LocalChangesTimestampModel  {
            val windowId = buffer.readInt()
            // readList mirrors the layout produced by writeList, so the node ids come back in
            // their original order.
            val selectedNodeIds = buffer.readList { buffer.readInt() }
            return LocalChangesTimestampModel(windowId, selectedNodeIds)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LocalChangesTimestampModel)  {
            buffer.writeInt(value.windowId)
            buffer.writeList(value.selectedNodeIds) { v -> buffer.writeInt(v) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Because runtime classes are compared, an instance of another
        // UpgradableActionTimestampModel subtype is never equal to this one, even if its fields
        // match.
        if (other == null || other::class != this::class) return false
        
        other as LocalChangesTimestampModel
        
        if (windowId != other.windowId) return false
        // List equality is element-wise and order-sensitive, so [1, 2] and [2, 1] are unequal.
        if (selectedNodeIds != other.selectedNodeIds) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + windowId.hashCode()
        // With windowId 2 and an empty list, which hashes to 1, the result is 2*31 + 1 = 63.
        __r = __r*31 + selectedNodeIds.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LocalChangesTimestampModel (")
        printer.indent {
            print("windowId = "); windowId.print(printer); println()
            print("selectedNodeIds = "); selectedNodeIds.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // A single-line printer makes toString show the same fields as print, without line breaks.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
