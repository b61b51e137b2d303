package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeTextArea (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTextArea> {
        override val _type: KClass<BeTextArea> = BeTextArea::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextArea  {
            // Nothing follows the id in the stream for this type, so reading stops here.
            val _id = RdId.read(buffer)
            return BeTextArea().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextArea)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The body between the parentheses stays empty because the class has no fields.
        printer.println("BeTextArea (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTextArea   {
        return BeTextArea()
    }
}
