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
 * Action with no fields of its own; write emits only the RdId, and read restores it with withId on
 * a new instance.
 */
class BeResharperAction (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeResharperAction> {
        override val _type: KClass<BeResharperAction> = BeResharperAction::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeResharperAction  {
            val _id = RdId.read(buffer)
            return BeResharperAction().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeResharperAction)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeResharperAction (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeResharperAction   {
        // The clone has no RdId of its own; only read assigns one in this file.
        return BeResharperAction()
    }
}
