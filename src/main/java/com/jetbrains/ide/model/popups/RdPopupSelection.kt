/*
 * Holds a popup selection as an optional item id plus a version, and moves it over the rd
 * protocol. The companion marshaller writes the entity id, the nullable item id and the version in
 * that order. read takes them in the same order and then puts the id back with withId.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPopupSelection (
    val itemId: Int?,
    val version: Int
) : RdBindableBase() {
    
    companion object : IMarshaller<RdPopupSelection> {
        override val _type: KClass<RdPopupSelection> = RdPopupSelection::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPopupSelection  {
            val _id = RdId.read(buffer)
            // readNullable pairs with writeNullable in write, so a null itemId comes back as null
            // and not as a number.
            val itemId = buffer.readNullable { buffer.readInt() }
            val version = buffer.readInt()
            return RdPopupSelection(itemId, version).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPopupSelection)  {
            value.rdid.write(buffer)
            buffer.writeNullable(value.itemId) { buffer.writeInt(it) }
            buffer.writeInt(value.version)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPopupSelection (")
        printer.indent {
            print("itemId = "); itemId.print(printer); println()
            print("version = "); version.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdPopupSelection   {
        // Both fields are immutable values, so a new instance built from the same arguments is a
        // full copy.
        return RdPopupSelection(
            itemId,
            version
        )
    }
}
