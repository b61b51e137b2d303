/*
 * An inlay presentation holding only a width and a height, which alone drive its equality, hash
 * and printed form. Its companion writes width and then height as ints and reads them back in the
 * same order, so the two methods must change together. No type tag or length is written here, only
 * the two values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SpacePresentationModel (
    val width: Int,
    val height: Int
) : InlayPresentationModel() {
    
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match means another InlayPresentationModel subclass is never equal, even
        // with the same numbers.
        if (other == null || other::class != this::class) return false
        
        other as SpacePresentationModel
        
        if (width != other.width) return false
        if (height != other.height) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // For example, width 10 and height 4 give (0*31+10)*31+4 = 314.
        var __r = 0
        __r = __r*31 + width.hashCode()
        __r = __r*31 + height.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SpacePresentationModel (")
        printer.indent {
            print("width = "); width.print(printer); println()
            print("height = "); height.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders the same text as print through a single-line PrettyPrinter.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
    companion object : IMarshaller<SpacePresentationModel> {
        override val _type: KClass<SpacePresentationModel> = SpacePresentationModel::class
        
        // Assumes the buffer is positioned at width and consumes exactly two ints.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SpacePresentationModel  {
            val width = buffer.readInt()
            val height = buffer.readInt()
            return SpacePresentationModel(width, height)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SpacePresentationModel)  {
            buffer.writeInt(value.width)
            buffer.writeInt(value.height)
        }
        
    }
}
