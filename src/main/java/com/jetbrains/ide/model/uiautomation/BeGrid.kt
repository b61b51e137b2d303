package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeGrid (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeGrid> {
        override val _type: KClass<BeGrid> = BeGrid::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeGrid  {
            val _id = RdId.read(buffer)
            // Only the entity id is read; the grid is rebuilt empty and tagged with that id.
            return BeGrid().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeGrid)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeGrid (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeGrid   {
        // The clone is new and empty, without this grid's id.
        return BeGrid()
    }
}
