/*
 * Defines a style modifier that holds one opacity value, and the rd marshaller that sends it. The
 * companion writes the entity id and then the float, and read takes them back in the same order,
 * so both methods must change together. deepClone builds a new instance with the same opacity.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeOpacityModifier (
    val opacity: Float
) : BeStyleModifier()
{
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("BeOpacityModifier (")
        printer.indent {
            print("opacity = "); opacity.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeOpacityModifier   {
        return BeOpacityModifier(
            opacity
        )
    }
    
    companion object : IMarshaller<BeOpacityModifier> {
        override val _type: KClass<BeOpacityModifier> = BeOpacityModifier::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeOpacityModifier  {
            val _id = RdId.read(buffer)
            val opacity = buffer.readFloat()
            // withId gives the new instance the id read from the buffer, so it matches the rdid
            // that write emitted; the cast narrows the result back to BeOpacityModifier.
            return BeOpacityModifier(opacity).withId(_id) as BeOpacityModifier
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeOpacityModifier)  {
            value.rdid.write(buffer)
            buffer.writeFloat(value.opacity)
        }
        
        
    }
}
