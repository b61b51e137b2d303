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
 * Radio button with no fields of its own; its whole wire form is the RdId, so read and write each
 * touch only that.
 */
class BeRadioButton (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeRadioButton> {
        override val _type: KClass<BeRadioButton> = BeRadioButton::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeRadioButton  {
            val _id = RdId.read(buffer)
            return BeRadioButton().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeRadioButton)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeRadioButton (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeRadioButton   {
        // A new instance without an id; nothing else exists to copy.
        return BeRadioButton()
    }
}
