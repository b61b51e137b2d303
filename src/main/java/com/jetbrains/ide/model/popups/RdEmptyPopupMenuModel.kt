/*
 * Models a popup menu with no items that carries only a list of context pairs named timestamps.
 * Its companion object marshals it as the model's RdId followed by that list. read consumes the
 * fields in exactly the order write emits them, so changing one side without the other misaligns
 * every later value in the buffer.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.ide.model.uicontext.ContextPair
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdEmptyPopupMenuModel(
    val timestamps: List<ContextPair>
) : IRdPopupMenuModel() {
    
    companion object : IMarshaller<RdEmptyPopupMenuModel> {
        override val _type: KClass<RdEmptyPopupMenuModel> = RdEmptyPopupMenuModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEmptyPopupMenuModel {
            // The id is read first because write emits rdid before the list, and it is reattached
            // through withId once the object exists.
            val _id = RdId.read(buffer)
            val timestamps = buffer.readList { ContextPair.read(ctx, buffer) }
            return RdEmptyPopupMenuModel(timestamps).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEmptyPopupMenuModel) {
            value.rdid.write(buffer)
            buffer.writeList(value.timestamps) { v -> ContextPair.write(ctx, buffer, v) }
        }
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("RdEmptyPopupMenuModel (")
        printer.indent {
            print("timestamps = "); timestamps.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Builds a new model around the same timestamps list reference and does not pass on the id.
     */
    override fun deepClone(): RdEmptyPopupMenuModel {
        return RdEmptyPopupMenuModel(
            timestamps
        )
    }
}
