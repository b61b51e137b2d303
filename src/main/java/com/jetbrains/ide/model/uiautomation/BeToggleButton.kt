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
 * No fields: only the RdId is serialized, and nothing is printed inside the parentheses.
 */
class BeToggleButton (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeToggleButton> {
        override val _type: KClass<BeToggleButton> = BeToggleButton::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToggleButton  {
            val _id = RdId.read(buffer)
            return BeToggleButton().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToggleButton)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeToggleButton (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeToggleButton   {
        // The copy starts without the original's id.
        return BeToggleButton()
    }
}
