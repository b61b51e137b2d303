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
 * Bindable model with no fields. Only its RdId crosses the wire, so read and write must stay in
 * step.
 */
class BeCefBrowserControl (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeCefBrowserControl> {
        override val _type: KClass<BeCefBrowserControl> = BeCefBrowserControl::class
        
        /**
         * Reads the RdId and nothing else, matching write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCefBrowserControl  {
            val _id = RdId.read(buffer)
            return BeCefBrowserControl().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCefBrowserControl)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCefBrowserControl (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeCefBrowserControl   {
        // Returns a new instance without the RdId. With no fields there is nothing else to copy.
        return BeCefBrowserControl()
    }
}
