/*
 * Carries two nullable strings, a result and an error message, as a bindable RD model with an
 * RdId. The companion marshaller writes the id first and then each string with a presence marker,
 * and read consumes them in that same order. print renders both fields between parentheses, and
 * deepClone builds a new instance from the two strings alone.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FullValueStartEvalCallResult (
    val result: String?,
    val errorMessage: String?,
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<FullValueStartEvalCallResult> {
        override val _type: KClass<FullValueStartEvalCallResult> = FullValueStartEvalCallResult::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FullValueStartEvalCallResult  {
            // The id comes first because write emits rdid before the fields; any change to the
            // field order must be made in both read and write.
            val id = RdId.read(buffer)
            val result = buffer.readNullable { buffer.readString() }
            val errorMessage = buffer.readNullable { buffer.readString() }
            // withId is declared on the base type, so the cast restores the concrete type for the
            // return value.
            return FullValueStartEvalCallResult(result, errorMessage).withId(id) as FullValueStartEvalCallResult
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FullValueStartEvalCallResult)  {
            value.rdid.write(buffer)
            // writeNullable emits the presence marker and calls the lambda only for a non-null
            // value, so a null result costs just that marker.
            buffer.writeNullable(value.result) { buffer.writeString(it) }
            buffer.writeNullable(value.errorMessage) { buffer.writeString(it) }
        }


    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("FullValueStartEvalCallResult (")
        printer.indent {
            print("result = "); result.print(printer); println()
            print("errorMessage = "); errorMessage.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FullValueStartEvalCallResult   {
        // withId is not called here, so the clone carries only the two strings and not the
        // original's id.
        return FullValueStartEvalCallResult(
            result,
            errorMessage,
        )
    }
}
