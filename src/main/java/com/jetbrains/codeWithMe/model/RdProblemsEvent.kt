/*
 * Defines an event that pairs an error flag with a file id, and converts it to and from an rd
 * buffer. The companion marshaller writes the boolean first and then the file id, and read
 * consumes them in that same order, so the two methods must change together. Equality, hashing and
 * pretty-printing all cover both fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdProblemsEvent (
    val hasError: Boolean,
    val file: com.jetbrains.rd.ide.model.RdFileId
) : IPrintable {
    
    companion object : IMarshaller<RdProblemsEvent> {
        override val _type: KClass<RdProblemsEvent> = RdProblemsEvent::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProblemsEvent  {
            val hasError = buffer.readBool()
            // The file id is read polymorphically with RdFileId.Companion supplied as its
            // marshaller. It must come after the boolean because write emits the fields in that
            // order and the stream carries no field tags.
            val file = ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId.Companion)
            return RdProblemsEvent(hasError, file)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProblemsEvent)  {
            buffer.writeBool(value.hasError)
            ctx.serializers.writePolymorphic(ctx, buffer, value.file)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rather than using is means an instance of any other class,
        // including a subclass, never compares equal.
        if (other == null || other::class != this::class) return false
        
        other as RdProblemsEvent
        
        if (hasError != other.hasError) return false
        if (file != other.file) return false
        
        return true
    }
    override fun hashCode(): Int  {
        // This is a 31-multiplier fold over the fields in declaration order. With hasError = true,
        // the result is 1231 * 31 + file.hashCode().
        var __r = 0
        __r = __r*31 + hasError.hashCode()
        __r = __r*31 + file.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdProblemsEvent (")
        printer.indent {
            print("hasError = "); hasError.print(printer); println()
            print("file = "); file.print(printer); println()
        }
        printer.print(")")
    }
}
