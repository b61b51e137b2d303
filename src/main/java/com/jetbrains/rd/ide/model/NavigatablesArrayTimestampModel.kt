/*
 * Defines a message value that carries an ordered list of navigatable timestamp entries and
 * converts it to and from an rd buffer. The companion marshaller writes each entry through the
 * context's polymorphic serializers and reads the entries back in the same order, so each one
 * keeps its registered concrete subtype. Equality and hashing depend only on the list, and
 * toString reuses the pretty printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.readList

class NavigatablesArrayTimestampModel (
    val navigatables: List<NavigatableTimestampModel>
) : UpgradableActionTimestampModel()
{
    /**
     * The marshaller for this type: read must take exactly the bytes that write produced, field by
     * field in the same order.
     */
    companion object : IMarshaller<NavigatablesArrayTimestampModel> {
        override val _type: KClass<NavigatablesArrayTimestampModel> = NavigatablesArrayTimestampModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): NavigatablesArrayTimestampModel  {
            // Each element is read polymorphically with NavigatableTimestampModel.Companion as the
            // declaration for the element type, and the cast narrows the untyped result.
            val navigatables = buffer.readList { ctx.serializers.readPolymorphic<NavigatableTimestampModel>(ctx, buffer, NavigatableTimestampModel.Companion) as NavigatableTimestampModel }
            return NavigatablesArrayTimestampModel(navigatables)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: NavigatablesArrayTimestampModel)  {
            buffer.writeList(value.navigatables) { v -> ctx.serializers.writePolymorphic<NavigatableTimestampModel>(ctx, buffer, v) }
        }
        
        
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an instance of a different subclass of the same base is
        // never equal to this one, even when its list is equal.
        if (other == null || this::class != other::class) return false
        
        other as NavigatablesArrayTimestampModel
        
        if (navigatables != other.navigatables) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, this single step gives 0*31 + h, so the result is just the list's
        // own hash h.
        __r = __r*31 + navigatables.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("NavigatablesArrayTimestampModel (")
        printer.indent {
            print("navigatables = "); navigatables.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // singleLine collapses the indented print output onto one line for toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
