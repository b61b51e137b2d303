/*
 * Holds a command's name and two flags, and sends them across the rd protocol through the
 * companion marshaller. The marshaller writes and reads the fields in one fixed order: name,
 * isNavigation, isTypingPostProcessor. Nothing in the byte stream labels the fields, so read and
 * write must change together. print renders the value for debug output.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CommandDescriptor (
    val name: String,
    val isNavigation: Boolean,
    val isTypingPostProcessor: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CommandDescriptor> {
        override val _type: KClass<CommandDescriptor> = CommandDescriptor::class
        
        /**
         * Reads the fields in exactly the order write emits them. The two booleans carry no tag,
         * so swapping their reads would silently exchange the flags.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CommandDescriptor {
            val name = buffer.readString()
            val isNavigation = buffer.readBool()
            val isTypingPostProcessor = buffer.readBool()
            return CommandDescriptor(name, isNavigation, isTypingPostProcessor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CommandDescriptor)  {
            buffer.writeString(value.name)
            buffer.writeBool(value.isNavigation)
            buffer.writeBool(value.isTypingPostProcessor)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CommandDescriptor (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("isNavigation = "); isNavigation.print(printer); println()
            print("isTypingPostProcessor = "); isTypingPostProcessor.print(printer); println()
        }
        printer.print(")")
    }
}
