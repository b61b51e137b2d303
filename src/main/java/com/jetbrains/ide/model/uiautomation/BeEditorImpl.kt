package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeEditorImpl (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeEditorImpl> {
        override val _type: KClass<BeEditorImpl> = BeEditorImpl::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEditorImpl  {
            val _id = RdId.read(buffer)
            // Only the entity id is on the wire; the instance is rebuilt empty and bound to that
            // id.
            return BeEditorImpl().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEditorImpl)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeEditorImpl (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeEditorImpl   {
        // The copy is a new, empty instance and is not given this instance's id.
        return BeEditorImpl()
    }
}
