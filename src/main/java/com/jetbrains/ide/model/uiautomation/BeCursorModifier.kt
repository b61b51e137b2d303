/*
 * Describes a style modifier that sets the mouse cursor and serializes it through its companion
 * marshaller. Writing puts the entity id first and the cursor enum second. Reading consumes them
 * in that same order, so the two methods must change together.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeCursorModifier (
    val cursor: BeCursor = BeCursor.ARROW
) : BeStyleModifier() 
{
    companion object : IMarshaller<BeCursorModifier> {
        override val _type: KClass<BeCursorModifier> = BeCursorModifier::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeCursorModifier  {
            val _id = RdId.read(buffer)
            val cursor = buffer.readEnum<BeCursor>()
            // The id read first is reattached with withId, so the rebuilt object keeps the
            // sender's identity.
            return BeCursorModifier(cursor).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeCursorModifier)  {
            value.rdid.write(buffer)
            buffer.writeEnum(value.cursor)
        }
    }

    override fun print(printer: PrettyPrinter)  {
        printer.println("BeCursorModifier (")
        printer.indent {
            print("cursor = "); cursor.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * The copy carries only the cursor value; no id is passed to the new instance.
     */
    override fun deepClone(): BeCursorModifier   {
        return BeCursorModifier(
            cursor
        )
    }
}
