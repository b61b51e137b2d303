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
 * A field-less bindable model: serialization carries only its identity, and printing and cloning
 * have nothing to copy.
 */
class BeTextControlWithLanguage (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeTextControlWithLanguage> {
        override val _type: KClass<BeTextControlWithLanguage> = BeTextControlWithLanguage::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTextControlWithLanguage  {
            val _id = RdId.read(buffer)
            // withId gives the new instance the RdId read from the buffer before it is returned.
            return BeTextControlWithLanguage().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTextControlWithLanguage)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeTextControlWithLanguage (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeTextControlWithLanguage   {
        // The clone gets no RdId from the original.
        return BeTextControlWithLanguage()
    }
}
