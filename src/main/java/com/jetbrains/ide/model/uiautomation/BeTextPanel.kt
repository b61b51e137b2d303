package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeTextPanel (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTextPanel> {
        override val _type: KClass<BeTextPanel> = BeTextPanel::class
        
        /**
         * Order and content match write: one RdId and nothing else.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextPanel  {
            val _id = RdId.read(buffer)
            return BeTextPanel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextPanel)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTextPanel (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTextPanel   {
        // A plain new instance; the original's RdId is not carried over, so the two share no
        // identity.
        return BeTextPanel()
    }
}
