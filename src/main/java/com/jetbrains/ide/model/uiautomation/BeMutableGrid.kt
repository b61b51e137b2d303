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
 * Bindable entity without fields. Its serialized form is only the RdId.
 */
class BeMutableGrid (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeMutableGrid> {
        override val _type: KClass<BeMutableGrid> = BeMutableGrid::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMutableGrid  {
            // Mirrors write: the RdId is read, then attached to a new instance with withId.
            val _id = RdId.read(buffer)
            return BeMutableGrid().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMutableGrid)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMutableGrid (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMutableGrid   {
        // The clone is a fresh instance that does not get the original's RdId.
        return BeMutableGrid()
    }
}
