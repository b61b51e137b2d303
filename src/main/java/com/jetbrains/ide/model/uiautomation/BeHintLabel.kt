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
 * Bindable entity without fields. It is serialized as nothing but its RdId.
 */
class BeHintLabel (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeHintLabel> {
        override val _type: KClass<BeHintLabel> = BeHintLabel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeHintLabel  {
            // Must stay symmetric with write: the RdId is read, then bound to a new instance via
            // withId.
            val _id = RdId.read(buffer)
            return BeHintLabel().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeHintLabel)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeHintLabel (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeHintLabel   {
        // The clone is new and has none of the original's RdId.
        return BeHintLabel()
    }
}
