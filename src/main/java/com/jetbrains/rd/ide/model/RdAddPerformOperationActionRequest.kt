/*
 * Carries a request with an optional command name, two required strings and a flag, and moves it
 * across an rd connection. The companion marshaller writes the four fields in declaration order
 * and reads them back in that same order to rebuild the value. Because it is a data class,
 * equality and copying are by these four values, and print renders them as an indented block.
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

data class RdAddPerformOperationActionRequest (
    val commandName: String?,
    val cannotMakeString: String,
    val shortDescription: String,
    val checkReadOnlyStatus: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdAddPerformOperationActionRequest> {
        override val _type: KClass<RdAddPerformOperationActionRequest> = RdAddPerformOperationActionRequest::class
        
        /**
         * Fields are consumed in exactly the order write emits them: the nullable command name,
         * the two strings, then the boolean. Reordering either side would shift every later read.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAddPerformOperationActionRequest = RdAddPerformOperationActionRequest(
            buffer.readNullable{buffer.readString()},
            buffer.readString(),
            buffer.readString(),
            buffer.readBool()
        )
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAddPerformOperationActionRequest)  {
            // writeNullable writes a presence marker ahead of the string, so a null commandName
            // round-trips as null through readNullable.
            buffer.writeNullable(value.commandName) { buffer.writeString(it) }
            buffer.writeString(value.cannotMakeString)
            buffer.writeString(value.shortDescription)
            buffer.writeBool(value.checkReadOnlyStatus)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output is the type name and an opening parenthesis, then one indented "name = value"
        // line per field, then a closing parenthesis.
        printer.println("RdAddPerformOperationActionRequest (")
        printer.indent {
            print("commandName = "); commandName.print(printer); println()
            print("cannotMakeString = "); cannotMakeString.print(printer); println()
            print("shortDescription = "); shortDescription.print(printer); println()
            print("checkReadOnlyStatus = "); checkReadOnlyStatus.print(printer); println()
        }
        printer.print(")")
    }
}
