package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


/**
 * Field-less bindable entity. Only its RdId appears on the wire.
 */
class BeMigLayoutItem (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeMigLayoutItem> {
        override val _type: KClass<BeMigLayoutItem> = BeMigLayoutItem::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMigLayoutItem  {
            // Must stay symmetric with write: the RdId is read, then attached to a new instance
            // via withId.
            val _id = RdId.read(buffer)
            return BeMigLayoutItem().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMigLayoutItem)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMigLayoutItem (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMigLayoutItem   {
        // The clone is new and has no RdId copied from the original.
        return BeMigLayoutItem()
    }
}
