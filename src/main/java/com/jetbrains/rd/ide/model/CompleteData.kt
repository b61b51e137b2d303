/*
 * Bundles a completion item with the typed character, an optional typing-session timestamp and a
 * flag for calling typing assists, and sends them across the rd protocol via the companion
 * marshaller. write first hands the item to CompletionItem's marshaller, then emits the char, the
 * nullable timestamp and the flag. read consumes them in the same sequence. print gives an
 * indented, field-by-field debug rendering.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class CompleteData (
    val item: CompletionItem,
    val typedChar: Char,
    val typingSessionTimestamp: Int?,
    val callTypingAssists: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompleteData> {
        override val _type: KClass<CompleteData> = CompleteData::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompleteData {
            // The item's bytes sit inline ahead of the other fields, so if CompletionItem's read
            // and write ever disagree, every field after the item is misread.
            val item = CompletionItem.read(ctx, buffer)
            val typedChar = buffer.readChar()
            // readNullable pairs with the writeNullable call in write, so a null timestamp comes
            // back as null rather than as some Int.
            val typingSessionTimestamp = buffer.readNullable { buffer.readInt() }
            val callTypingAssists = buffer.readBool()
            return CompleteData(item, typedChar, typingSessionTimestamp, callTypingAssists)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompleteData)  {
            CompletionItem.write(ctx, buffer, value.item)
            buffer.writeChar(value.typedChar)
            buffer.writeNullable(value.typingSessionTimestamp) { buffer.writeInt(it) }
            buffer.writeBool(value.callTypingAssists)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompleteData (")
        printer.indent {
            print("item = "); item.print(printer); println()
            print("typedChar = "); typedChar.print(printer); println()
            print("typingSessionTimestamp = "); typingSessionTimestamp.print(printer); println()
            print("callTypingAssists = "); callTypingAssists.print(printer); println()
        }
        printer.print(")")
    }
}
