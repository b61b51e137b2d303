/*
 * Carries an evaluation request that pairs an expression string with a CodeWithMeExpressionModel,
 * on top of EvaluateArgBase. Equality, hashing and printing all use both values. The companion
 * marshaller writes the string first and the model second, and read takes them back in that same
 * order.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.EvaluateArgBase
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeWithMeEvaluateArg(
    val thinExpression: CodeWithMeExpressionModel,
    expression: String,
) : EvaluateArgBase(expression) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so an instance of a subclass never equals this one, which keeps
        // equals symmetric.
        if (other == null || other::class != this::class) return false
        other as CodeWithMeEvaluateArg

        if (thinExpression != other.thinExpression) return false
        if (expression != other.expression) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: if thinExpression hashes to 2 and expression hashes to 3, the result is
        // (0*31+2)*31+3 = 65.
        var __r = 0
        __r = __r * 31 + thinExpression.hashCode()
        __r = __r * 31 + expression.hashCode()
        return __r
    }

    override fun print(printer: PrettyPrinter) {
        printer.println("CodeWithMeEvaluateArg (")
        printer.indent {
            print("thinExpression = "); thinExpression.print(printer); println()
            print("expression = "); expression.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString(): String {
        // A single-line printer turns the same print output into one line of text.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }

    companion object : IMarshaller<CodeWithMeEvaluateArg> {
        override val _type: KClass<CodeWithMeEvaluateArg> get() = CodeWithMeEvaluateArg::class

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeEvaluateArg {
            // read must take the fields in the exact order write puts them in; any other order
            // would misread the buffer.
            val expression = buffer.readString()
            val thinExpression = CodeWithMeExpressionModel.read(ctx, buffer)
            // The arguments swap places here because the constructor takes the model first.
            return CodeWithMeEvaluateArg(thinExpression, expression)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeEvaluateArg) {
            buffer.writeString(value.expression)
            CodeWithMeExpressionModel.write(ctx, buffer, value.thinExpression)
        }
    }
}
