/*
 * A tooltip model with no fields that takes no bytes on the wire: read builds a new instance and
 * write emits nothing. Any two instances of exactly this class are equal, hashCode is always 0,
 * and the printed form is the class name with empty parentheses.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class NotCalculatedTooltipModel (
    
) : TooltipModel() {
    
    companion object : IMarshaller<NotCalculatedTooltipModel> {
        override val _type: KClass<NotCalculatedTooltipModel> = NotCalculatedTooltipModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NotCalculatedTooltipModel  {
            return NotCalculatedTooltipModel(
            )
        }
        
        /**
         * Writes nothing, so read must consume nothing; if a field is ever added, both methods
         * have to change together or later data in the buffer is misread.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NotCalculatedTooltipModel)  {
        }
        
        
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != this.javaClass) return false 
        other as NotCalculatedTooltipModel
        return true
    }
    
    /**
     * A constant 0 matches equals, which treats every instance of this class as equal to every
     * other.
     */
    override fun hashCode(): Int {
        var __r = 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("NotCalculatedTooltipModel (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
