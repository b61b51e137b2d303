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
 * Declares no fields; only its RdId crosses the wire, and it prints an empty body.
 */
class BeTextSettings (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTextSettings> {
        override val _type: KClass<BeTextSettings> = BeTextSettings::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextSettings  {
            val _id = RdId.read(buffer)
            return BeTextSettings().withId(_id)
        }
        
        /**
         * A reader consumes exactly one RdId for this type; writing anything more would shift
         * whatever follows in the buffer.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextSettings)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTextSettings (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTextSettings   {
        return BeTextSettings()
    }
}
