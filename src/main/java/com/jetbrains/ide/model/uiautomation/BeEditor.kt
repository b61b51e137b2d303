package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass


class BeEditor (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeEditor> {
        override val _type: KClass<BeEditor> = BeEditor::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEditor  {
            val _id = RdId.read(buffer)
            // Only the id is read; a new empty BeEditor is created and given that id.
            return BeEditor().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEditor)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeEditor (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeEditor   {
        // Returns a new instance without this one's id, because withId is not applied.
        return BeEditor()
    }
}
