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
 * Bindable entity with no fields. Its whole wire form is its RdId.
 */
class BeHint (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeHint> {
        override val _type: KClass<BeHint> = BeHint::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeHint  {
            // Mirrors write: the RdId is read first, then attached to a new instance with withId.
            val _id = RdId.read(buffer)
            return BeHint().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeHint)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeHint (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeHint   {
        // The clone is a fresh instance that does not carry over the original's RdId.
        return BeHint()
    }
}
