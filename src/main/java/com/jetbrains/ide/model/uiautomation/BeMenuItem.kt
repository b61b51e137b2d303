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
 * Bindable entity without fields. Its entire serialized form is the RdId.
 */
class BeMenuItem (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeMenuItem> {
        override val _type: KClass<BeMenuItem> = BeMenuItem::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMenuItem  {
            // Reads back exactly what write emits, the RdId, and binds it to a new instance with
            // withId.
            val _id = RdId.read(buffer)
            return BeMenuItem().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMenuItem)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMenuItem (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMenuItem   {
        // The clone is a new instance that lacks the original's RdId.
        return BeMenuItem()
    }
}
