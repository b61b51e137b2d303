package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeShortcutListener (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeShortcutListener> {
        override val _type: KClass<BeShortcutListener> = BeShortcutListener::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeShortcutListener  {
            val _id = RdId.read(buffer)
            return BeShortcutListener().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeShortcutListener)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeShortcutListener (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeShortcutListener   {
        return BeShortcutListener()
    }
}
