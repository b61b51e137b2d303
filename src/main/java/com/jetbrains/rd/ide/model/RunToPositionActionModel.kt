/*
 * Wraps a SourcePositionBase as a debugger action. The field's declared type is the base class, so
 * the marshaller writes and reads it polymorphically through ctx.serializers, and the concrete
 * subtype is recovered on read rather than fixed here. Equality and hashing delegate to the
 * position's own equals and hashCode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RunToPositionActionModel (
    val sourcePosition: SourcePositionBase
) : DebuggerActionModelBase()
 {
    //companion
    
    companion object : IMarshaller<RunToPositionActionModel> {
        override val _type: KClass<RunToPositionActionModel> = RunToPositionActionModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunToPositionActionModel {
            // readPolymorphic returns an untyped value. The cast throws ClassCastException if the
            // stream holds anything other than a SourcePositionBase.
            val sourcePosition = ctx.serializers.readPolymorphic(ctx, buffer, SourcePositionBase) as SourcePositionBase
            return RunToPositionActionModel(sourcePosition)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunToPositionActionModel)  {
            // A polymorphic write lets any SourcePositionBase subtype go over the wire along with
            // enough type information for read to rebuild it.
            ctx.serializers.writePolymorphic(ctx, buffer, value.sourcePosition)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RunToPositionActionModel
        
        // Delegates to the position's equals, so this check is only as strict as that subtype's
        // definition.
        if (sourcePosition != other.sourcePosition) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // There is one field, so the result equals sourcePosition.hashCode().
        __r = __r*31 + sourcePosition.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunToPositionActionModel (")
        printer.indent {
            // A nested print lets the position render its own fields inside this indented block.
            print("sourcePosition = "); sourcePosition.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
