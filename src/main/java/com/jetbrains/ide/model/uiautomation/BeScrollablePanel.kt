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
 * Panel with no fields of its own; write emits only the RdId, and read restores it onto a new
 * instance.
 */
class BeScrollablePanel (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeScrollablePanel> {
        override val _type: KClass<BeScrollablePanel> = BeScrollablePanel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeScrollablePanel  {
            val _id = RdId.read(buffer)
            return BeScrollablePanel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeScrollablePanel)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeScrollablePanel (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeScrollablePanel   {
        // The clone holds no RdId; only read sets one here, through withId.
        return BeScrollablePanel()
    }
}
