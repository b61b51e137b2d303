/*
 * Carries one Long execution id as a subtype of ActionTimestampModel. The companion marshaller
 * writes that id as a single long and reads it back the same way, so the id is the whole payload
 * this class adds. Equality, hashing and printing all rest on that one field, so two instances
 * with the same id compare equal and hash alike.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RunContentDescriptorTimestampModel (
    val executionId: Long
) : ActionTimestampModel()
 {
    //companion
    
    companion object : IMarshaller<RunContentDescriptorTimestampModel> {
        override val _type: KClass<RunContentDescriptorTimestampModel> = RunContentDescriptorTimestampModel::class
        
        /**
         * The only value read is the long that write put down, so the ctx argument goes unused.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RunContentDescriptorTimestampModel {
            val executionId = buffer.readLong()
            return RunContentDescriptorTimestampModel(executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RunContentDescriptorTimestampModel)  {
            buffer.writeLong(value.executionId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes, not an is-check, keeps an instance of any subclass from
        // equalling this one even with the same executionId.
        if (other == null || other::class != this::class) return false
        
        other as RunContentDescriptorTimestampModel
        
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field, starting at 0 and multiplying by 31 leaves just executionId.hashCode(),
        // which stays consistent with equals.
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RunContentDescriptorTimestampModel (")
        printer.indent {
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print on a single-line printer, so toString shows the same field as the multi-line
     * dump.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
