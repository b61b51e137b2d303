package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeEditorNotificationPanel (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeEditorNotificationPanel> {
        override val _type: KClass<BeEditorNotificationPanel> = BeEditorNotificationPanel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEditorNotificationPanel  {
            val _id = RdId.read(buffer)
            // The id is the whole payload; a new empty panel is created and tagged with it.
            return BeEditorNotificationPanel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEditorNotificationPanel)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeEditorNotificationPanel (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeEditorNotificationPanel   {
        // The clone is fresh and does not take this panel's id, since withId is not called.
        return BeEditorNotificationPanel()
    }
}
