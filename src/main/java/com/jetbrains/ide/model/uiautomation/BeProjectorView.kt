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
 * View with no fields of its own; on the wire it is only its RdId, written by write and read back
 * by read.
 */
class BeProjectorView (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeProjectorView> {
        override val _type: KClass<BeProjectorView> = BeProjectorView::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeProjectorView  {
            val _id = RdId.read(buffer)
            return BeProjectorView().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeProjectorView)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeProjectorView (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeProjectorView   {
        // The clone is a fresh instance with no RdId; only read assigns one here, through withId.
        return BeProjectorView()
    }
}
