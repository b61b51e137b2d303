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
 * Bindable model with no fields. Only its RdId is serialized, so read and write must stay
 * symmetric.
 */
class BeContextIdBehavior (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeContextIdBehavior> {
        override val _type: KClass<BeContextIdBehavior> = BeContextIdBehavior::class
        
        /**
         * Consumes just the RdId and binds it to a fresh instance.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeContextIdBehavior  {
            val _id = RdId.read(buffer)
            return BeContextIdBehavior().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeContextIdBehavior)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeContextIdBehavior (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeContextIdBehavior   {
        // Fresh instance without the original's RdId. No fields exist to clone.
        return BeContextIdBehavior()
    }
}
