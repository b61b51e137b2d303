/*
 * A value pairs a text string with a ConsoleViewContentTypeModel, and its companion acts as the
 * wire marshaller for it. write emits the text first and then hands the type to that model's own
 * marshaller. read consumes the buffer in the same order. equals and hashCode use both fields, and
 * print lists them in an indented block.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CodeWithMeOutputMessage (
    val text: String,
    val type: ConsoleViewContentTypeModel
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeWithMeOutputMessage> {
        override val _type: KClass<CodeWithMeOutputMessage> = CodeWithMeOutputMessage::class
        
        /**
         * The read order must match write exactly, because changing only one side would misalign
         * every later value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeOutputMessage  {
            val text = buffer.readString()
            val type = ConsoleViewContentTypeModel.read(ctx, buffer)
            return CodeWithMeOutputMessage(text, type)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeOutputMessage)  {
            buffer.writeString(value.text)
            ConsoleViewContentTypeModel.write(ctx, buffer, value.type)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The runtime classes must match exactly, so an instance of a subclass is never equal to
        // this one.
        if (other == null || other::class != this::class) return false
        
        other as CodeWithMeOutputMessage
        
        if (text != other.text) return false
        if (type != other.type) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each step multiplies by 31 and adds the next field's hash. For example, text hash 2 and
        // type hash 3 give (0*31+2)*31+3 = 65.
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + type.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeOutputMessage (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("type = "); type.print(printer); println()
        }
        printer.print(")")
    }
}
