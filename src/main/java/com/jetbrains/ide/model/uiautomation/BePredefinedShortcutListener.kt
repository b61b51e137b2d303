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
 * Listener with no fields of its own; write emits only the RdId and read consumes only the RdId,
 * so the two stay in step.
 */
class BePredefinedShortcutListener (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BePredefinedShortcutListener> {
        override val _type: KClass<BePredefinedShortcutListener> = BePredefinedShortcutListener::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BePredefinedShortcutListener  {
            val _id = RdId.read(buffer)
            return BePredefinedShortcutListener().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BePredefinedShortcutListener)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BePredefinedShortcutListener (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BePredefinedShortcutListener   {
        // The clone is a new, id-less instance; nothing is copied from this one because there is
        // nothing to copy.
        return BePredefinedShortcutListener()
    }
}
