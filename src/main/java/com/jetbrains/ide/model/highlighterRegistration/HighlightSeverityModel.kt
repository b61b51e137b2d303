/*
 * Holds a highlight severity as a string id and an integer value for rd serialization. The
 * companion marshaller writes the id and then the int, and reads them back in that same order.
 * print renders both fields for debugging output.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlightSeverityModel (
    val id: kotlin.String,
    val value: kotlin.Int
) : IPrintable {
    
    companion object : IMarshaller<HighlightSeverityModel> {
        override val _type: KClass<HighlightSeverityModel> = HighlightSeverityModel::class
        
        /**
         * The id is read before the int, mirroring write, so the two methods must change together
         * to keep the wire layout consistent.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlightSeverityModel  {
            val id = buffer.readString()
            val value = buffer.readInt()
            return HighlightSeverityModel(id, value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlightSeverityModel)  {
            buffer.writeString(value.id)
            buffer.writeInt(value.value)
        }
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlightSeverityModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            // The integer is printed as-is, with no mapping back to a severity name.
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
}
