/*
 * Defines an immutable integer 2D point. Its marshaller sends x and then y as two ints, and the
 * data class supplies equality, hashing and copying.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class PointModel (
    val x: Int,
    val y: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<PointModel> {
        override val _type: KClass<PointModel> = PointModel::class
        
        
        
        /**
         * Reads in the same order that write uses, x first. Swapping either side would silently
         * exchange the coordinates.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PointModel  {
            val x = buffer.readInt()
            val y = buffer.readInt()
            return PointModel(x, y)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PointModel)  {
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
        }
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints a multi-line block, for example PointModel ( x = 1 y = 2 ) across lines.
        printer.println("PointModel (")
        printer.indent {
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
        }
        printer.print(")")
    }
}
