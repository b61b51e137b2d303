/*
 * Holds an immutable value that pairs a TextControlId with a list of CaretTimestampModel entries,
 * as a subtype of UpgradableActionTimestampModel. The companion marshaller writes the editor id
 * and then the caret list, and reads them back in that same order. Equality and hashing cover both
 * fields. toString reuses the pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.readList

class EditorTimestampModel (
    val editorId: TextControlId,
    val carets: List<CaretTimestampModel>
) : UpgradableActionTimestampModel()
 {
    
    companion object : IMarshaller<EditorTimestampModel> {
        override val _type: KClass<EditorTimestampModel> = EditorTimestampModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): EditorTimestampModel {
            val editorId = TextControlId.read(ctx, buffer)
            // readList builds the caret list by running the caret marshaller for each element. An
            // empty written list reads back as an empty list.
            val carets = buffer.readList { CaretTimestampModel.read(ctx, buffer) }
            return EditorTimestampModel(editorId, carets)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: EditorTimestampModel)  {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeList(value.carets) { v -> CaretTimestampModel.write(ctx, buffer, v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if(this === other) return true
        // Comparing exact classes means that only another EditorTimestampModel can be equal. An
        // instance of a different UpgradableActionTimestampModel subtype is never equal.
        if(other == null || other::class != this::class) return false
        
        other as EditorTimestampModel
        
        if (editorId != other.editorId) return false
        if (carets != other.carets) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Because the hash starts at 0, the result is 31*hash(editorId)+hash(carets). For example,
        // with hashes 2 and 5: 0*31+2=2, then 2*31+5=67.
        var __r = 0
        __r = __r*31 + editorId.hashCode()
        __r = __r*31 + carets.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("EditorTimestampModel (") 
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("carets = "); carets.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Renders through print() on a single-line PrettyPrinter, so toString and pretty printing stay
     * in the same format.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
