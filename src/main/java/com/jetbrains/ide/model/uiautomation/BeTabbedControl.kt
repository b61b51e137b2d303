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
 * No fields, but still bindable, so it has an identity; that RdId is the only thing marshalled.
 */
class BeTabbedControl (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTabbedControl> {
        override val _type: KClass<BeTabbedControl> = BeTabbedControl::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTabbedControl  {
            val _id = RdId.read(buffer)
            return BeTabbedControl().withId(_id)
        }
        
        /**
         * Writes the id only; read mirrors this, so the two must change together.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTabbedControl)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTabbedControl (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTabbedControl   {
        // There is nothing to copy but the identity, and the clone does not take it.
        return BeTabbedControl()
    }
}
