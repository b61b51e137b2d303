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
 * Bindable entity with no fields of its own. On the wire it is nothing but its RdId.
 */
class BeMutableSpanGrid (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeMutableSpanGrid> {
        override val _type: KClass<BeMutableSpanGrid> = BeMutableSpanGrid::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMutableSpanGrid  {
            // Reads exactly what write produced, the RdId, and binds it to a new instance via
            // withId.
            val _id = RdId.read(buffer)
            return BeMutableSpanGrid().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMutableSpanGrid)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMutableSpanGrid (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMutableSpanGrid   {
        // The clone is a new instance without the original's RdId.
        return BeMutableSpanGrid()
    }
}
