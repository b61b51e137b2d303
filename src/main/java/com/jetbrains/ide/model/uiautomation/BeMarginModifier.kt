/*
 * Wraps a BeMargin as a style modifier and marshals it as its RdId followed by the margin's own
 * encoding. read restores that id on the new instance, so write must keep the id before the
 * margin. deepClone builds a fresh modifier around the same margin object.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeMarginModifier (
    val margin: BeMargin
) : BeStyleModifier()
{
    //companion
    
    companion object : IMarshaller<BeMarginModifier> {
        override val _type: KClass<BeMarginModifier> = BeMarginModifier::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMarginModifier  {
            val id = RdId.read(buffer)
            val margin = BeMargin.read(ctx, buffer)
            // withId returns the base type, so the result is cast back; without it the modifier
            // would lose the identity it was written with.
            return BeMarginModifier(margin).withId(id) as BeMarginModifier
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMarginModifier)  {
            value.rdid.write(buffer)
            BeMargin.write(ctx, buffer, value.margin)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeMarginModifier (")
        printer.indent {
            print("margin = "); margin.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeMarginModifier  {
        // The clone gets no id, unlike an instance built by read, and shares the existing margin
        // rather than copying it.
        return BeMarginModifier(
            margin
        )
    }
    
}
