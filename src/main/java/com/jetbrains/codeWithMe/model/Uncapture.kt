/*
 * Wraps a CodeWithMeOutputMessage together with an executionId inherited from TestsModel as a
 * plain value type. On the wire the executionId comes first as a long, followed by the output
 * message, and read follows that same order. Equality and hashing use both fields, and toString
 * prints on one line.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class Uncapture (
    val output: CodeWithMeOutputMessage,
    executionId: Long
) : TestsModel(executionId) {
    //companion
    
    companion object : IMarshaller<Uncapture> {
        override val _type: KClass<Uncapture> = Uncapture::class
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Uncapture  {
            // executionId is read before output because write puts it first.
            val executionId = buffer.readLong()
            val output = CodeWithMeOutputMessage.read(ctx, buffer)
            return Uncapture(output, executionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Uncapture) {
            buffer.writeLong(value.executionId)
            CodeWithMeOutputMessage.write(ctx, buffer, value.output)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes makes an instance unequal to any subclass instance even when the
        // fields match.
        if (other == null || other::class != this::class) return false
        
        other as Uncapture
        
        if (output != other.output) return false
        if (executionId != other.executionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Starting at 0 with output hash 2 and an executionId that hashes to 5 gives (0*31+2)*31+5
        // = 67.
        var __r = 0
        __r = __r*31 + output.hashCode()
        __r = __r*31 + executionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("Uncapture (")
        printer.indent {
            print("output = "); output.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
        }
        printer.print(")")
    }
    // single-line pretty print
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
