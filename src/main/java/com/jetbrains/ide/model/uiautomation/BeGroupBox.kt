package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeGroupBox (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeGroupBox> {
        override val _type: KClass<BeGroupBox> = BeGroupBox::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeGroupBox  {
            val _id = RdId.read(buffer)
            // Only the entity id is on the wire; the box is recreated empty with that id.
            return BeGroupBox().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeGroupBox)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeGroupBox (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeGroupBox   {
        // The copy is fresh and does not get this box's id.
        return BeGroupBox()
    }
}
