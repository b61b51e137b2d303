package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeGridElement (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeGridElement> {
        override val _type: KClass<BeGridElement> = BeGridElement::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeGridElement  {
            val _id = RdId.read(buffer)
            // The id is all that travels; a fresh element is created and bound to it.
            return BeGridElement().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeGridElement)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeGridElement (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeGridElement   {
        // Returns a new instance; this element's id is not carried over.
        return BeGridElement()
    }
}
