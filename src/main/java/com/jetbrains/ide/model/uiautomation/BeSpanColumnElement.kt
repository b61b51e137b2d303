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
 * Column element with no fields of its own; write emits only the RdId, and read must consume
 * exactly that.
 */
class BeSpanColumnElement (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeSpanColumnElement> {
        override val _type: KClass<BeSpanColumnElement> = BeSpanColumnElement::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSpanColumnElement  {
            val _id = RdId.read(buffer)
            return BeSpanColumnElement().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSpanColumnElement)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeSpanColumnElement (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeSpanColumnElement   {
        // The clone is fresh and id-less; withId is applied only in read.
        return BeSpanColumnElement()
    }
}
