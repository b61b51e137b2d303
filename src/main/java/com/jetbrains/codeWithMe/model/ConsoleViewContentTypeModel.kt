/*
 * Wraps one nullable text attributes key string as a printable data value with its own marshaller.
 * Unlike the bindable models, it carries no rd id, so read and write exchange only the nullable
 * string.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ConsoleViewContentTypeModel(
    val textAttributesKey: String?
) : IPrintable {
    companion object : IMarshaller<ConsoleViewContentTypeModel> {
        override val _type: KClass<ConsoleViewContentTypeModel> = ConsoleViewContentTypeModel::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ConsoleViewContentTypeModel(
            buffer.readNullable { buffer.readString() }
        )
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ConsoleViewContentTypeModel)  {
            // writeNullable lets a null key survive the round trip, and read then returns a model
            // whose key is null again.
            buffer.writeNullable(value.textAttributesKey) { buffer.writeString(it) }
        }
    }
    
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("ConsoleViewContentTypeModel (")
        run {
            printer.indent {
                // The key is printed inside an indented block between the opening and closing
                // parentheses.
                print("textAttributesKey = "); textAttributesKey.print(printer); println()
            }
        }
        printer.print(")")
    }
}
