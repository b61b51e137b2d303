/*
 * Holds a console prompt's main text, its indent text and an optional text attribute key as an
 * immutable value. The companion marshaller writes and reads these three fields in one fixed
 * order, and print renders them as an indented block.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class BeConsolePrompt (
    val mainPrompt: String,
    val indentPrompt: String,
    val textAttributeKey: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BeConsolePrompt> {
        override val _type: KClass<BeConsolePrompt> = BeConsolePrompt::class
        
        /**
         * Fields are read in the same order that write emits them. Reordering only one side would
         * misalign the buffer, for example handing the indent text to mainPrompt.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeConsolePrompt  {
            val mainPrompt = buffer.readString()
            val indentPrompt = buffer.readString()
            // The key is read through readNullable to match writeNullable in write, so a null key
            // comes back as null.
            val textAttributeKey = buffer.readNullable { buffer.readString() }
            return BeConsolePrompt(mainPrompt, indentPrompt, textAttributeKey)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeConsolePrompt)  {
            buffer.writeString(value.mainPrompt)
            buffer.writeString(value.indentPrompt)
            buffer.writeNullable(value.textAttributeKey) { buffer.writeString(it) }
        }
        
        
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeConsolePrompt (")
        printer.indent {
            print("mainPrompt = "); mainPrompt.print(printer); println()
            print("indentPrompt = "); indentPrompt.print(printer); println()
            print("textAttributeKey = "); textAttributeKey.print(printer); println()
        }
        printer.print(")")
    }
}
