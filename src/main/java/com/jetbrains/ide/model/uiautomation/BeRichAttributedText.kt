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
 * Text control with no fields of its own; on the wire it is only its RdId, and read and write must
 * change together.
 */
class BeRichAttributedText (

) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeRichAttributedText> {
        override val _type: KClass<BeRichAttributedText> = BeRichAttributedText::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeRichAttributedText  {
            val _id = RdId.read(buffer)
            return BeRichAttributedText().withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeRichAttributedText)  {
            value.rdid.write(buffer)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeRichAttributedText (")
        printer.indent {
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeRichAttributedText   {
        // The copy starts without an RdId, since withId is applied only in read.
        return BeRichAttributedText()
    }
}
