package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeCheckbox (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeCheckbox> {
        override val _type: KClass<BeCheckbox> = BeCheckbox::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCheckbox  {
            val _id = RdId.read(buffer)
            return BeCheckbox().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCheckbox)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCheckbox (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCheckbox   {
        return BeCheckbox()
    }
}
