/*
 * Defines a failure variant of SignRequestResult that carries no data. Its marshaller writes no
 * bytes and reads back a new instance. Every instance is equal to every other, with a hash of 0,
 * so instances are interchangeable.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FailureSignRequestResult(
) : SignRequestResult()
{
    //companion
    
    companion object : IMarshaller<FailureSignRequestResult> {
        override val _type: KClass<FailureSignRequestResult> = FailureSignRequestResult::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FailureSignRequestResult  {
            // No bytes are consumed here, matching write, which emits nothing, so the buffer
            // position stays aligned for whatever follows in the stream.
            return FailureSignRequestResult(
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FailureSignRequestResult)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison means any other SignRequestResult subtype is never equal to this
        // one, even though neither side has fields.
        if (other == null || other::class != this::class) return false
        
        other as FailureSignRequestResult
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The constant 0 keeps hashCode consistent with equals returning true for every pair of
        // instances.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FailureSignRequestResult (")
        printer.print(")")
    }
    /**
     * Reuses print in single-line mode, so the text is the same as the pretty-printed form without
     * line breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
