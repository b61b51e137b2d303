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
 * Bindable model with no fields. Its wire form is only the RdId, so read and write must be changed
 * together.
 */
class BeCollapsiblePanel (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeCollapsiblePanel> {
        override val _type: KClass<BeCollapsiblePanel> = BeCollapsiblePanel::class
        
        /**
         * Takes only the RdId from the buffer and assigns it to a new instance.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCollapsiblePanel  {
            val _id = RdId.read(buffer)
            return BeCollapsiblePanel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCollapsiblePanel)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCollapsiblePanel (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCollapsiblePanel   {
        // The clone is a new instance without an RdId, since there is no state to copy.
        return BeCollapsiblePanel()
    }
}
