/*
 * Carries one offset timestamp as a subclass of UpgradableActionTimestampModel and moves it across
 * the rd protocol through the companion marshaller, which writes and reads only the offset field.
 * Equality, hashing and printing all depend on that single field.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class DebuggerExecutionLineTimestampModel (
    val offset: OffsetTimestampModel
) : com.jetbrains.rd.ide.model.UpgradableActionTimestampModel()
{
    //companion
    
    companion object : IMarshaller<com.jetbrains.rd.ide.model.DebuggerExecutionLineTimestampModel> {
        override val _type: KClass<com.jetbrains.rd.ide.model.DebuggerExecutionLineTimestampModel> = com.jetbrains.rd.ide.model.DebuggerExecutionLineTimestampModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DebuggerExecutionLineTimestampModel  {
            // Reads exactly what write emits, so the two must stay in step field for field; adding
            // a field means changing both.
            val offset = OffsetTimestampModel.read(ctx, buffer)
            return DebuggerExecutionLineTimestampModel(offset)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DebuggerExecutionLineTimestampModel)  {
            OffsetTimestampModel.write(ctx, buffer, value.offset)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares runtime classes, so an instance of any other class never equals this one even
        // if its offset matches.
        if (other == null || other::class != this::class) return false
        
        other as DebuggerExecutionLineTimestampModel
        
        if (offset != other.offset) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = offset.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DebuggerExecutionLineTimestampModel (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
