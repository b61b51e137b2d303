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
 * Spinner with no fields of its own; its wire form is only the RdId.
 */
class BeSpinner (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeSpinner> {
        override val _type: KClass<BeSpinner> = BeSpinner::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSpinner  {
            val _id = RdId.read(buffer)
            return BeSpinner().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSpinner)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSpinner (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSpinner   {
        // The copy carries no RdId; nothing else exists to copy.
        return BeSpinner()
    }
}
