/*
 * Holds a popup menu's items with a selected index and a version, and moves them over the rd
 * protocol. The companion marshaller writes the entity id, then the item count and each item, then
 * selectedIndex and version. read takes the same fields in the same order and puts the id back
 * with withId. print and deepClone work over the same three fields.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPopupMenuModelItems (
    val value: List<RdPopupMenuModelItem>,
    val selectedIndex: Int,
    val version: Int
) : RdBindableBase() {
    
    companion object : IMarshaller<RdPopupMenuModelItems> {
        override val _type: KClass<RdPopupMenuModelItems> = RdPopupMenuModelItems::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupMenuModelItems  {
            val _id = RdId.read(buffer)
            val value = buffer.readList { RdPopupMenuModelItem.read(ctx, buffer) }
            val selectedIndex = buffer.readInt()
            val version = buffer.readInt()
            // withId puts back the id that was read first, so the rebuilt object carries the
            // identity that write sent.
            return RdPopupMenuModelItems(value, selectedIndex, version).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupMenuModelItems)  {
            value.rdid.write(buffer)
            // The count goes before the items so that readList in read knows how many items to
            // take; any change to the field order here must be matched in read.
            value.value.let {buffer.writeInt(it.size); it.forEach {RdPopupMenuModelItem.write(ctx, buffer, it)} }
            buffer.writeInt(value.selectedIndex)
            buffer.writeInt(value.version)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPopupMenuModelItems (")
        printer.indent {
            print("value = "); value.print(printer); println()
            print("selectedIndex = "); selectedIndex.print(printer); println()
            print("version = "); version.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdPopupMenuModelItems   {
        // The list is passed on as the same reference, not copied item by item.
        return RdPopupMenuModelItems(
            value,
            selectedIndex,
            version
        )
    }
}
