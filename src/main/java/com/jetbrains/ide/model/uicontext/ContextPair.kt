/*
 * Pairs a ContextKey with an integer timestamp, and its companion object is the pair's own
 * marshaller, so the type itself can be registered as a serializer. Reading and writing use one
 * fixed field order, key first and then timestamp, and print renders the pair for PrettyPrinter
 * output.
 */
package com.jetbrains.ide.model.uicontext

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ContextPair (
    val key: com.jetbrains.ide.model.uicontext.ContextKey, 
    val timestamp: Int
) : IPrintable {
    
    companion object : IMarshaller<ContextPair> {
        override val _type: KClass<ContextPair> = ContextPair::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ContextPair  {
            // Fields must be read in the order write emits them, the enum and then the Int;
            // changing the order on only one side would misread the stream.
            val key = buffer.readEnum<com.jetbrains.ide.model.uicontext.ContextKey>()
            val timestamp = buffer.readInt()
            return ContextPair(key, timestamp)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ContextPair)  {
            buffer.writeEnum(value.key)
            buffer.writeInt(value.timestamp)
        }
        
        
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("ContextPair (")
        // Each field prints through its own print extension inside the indented block.
        printer.indent {
            print("key = "); key.print(printer); println()
            print("timestamp = "); timestamp.print(printer); println()
        }
        printer.print(")")
    }
}
