package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeHeader (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeHeader> {
        override val _type: KClass<BeHeader> = BeHeader::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeHeader  {
            val _id = RdId.read(buffer)
            // Reads just the id and attaches it to a new, empty header.
            return BeHeader().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeHeader)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeHeader (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeHeader   {
        // The clone is a new header, not tagged with this one's id.
        return BeHeader()
    }
}
