/*
 * Carries one chunk of external-system task output, tagged with whether it came from standard
 * output and with the task id, and moves it through an rd buffer. The companion marshaller writes
 * id, then text, then the stdOut flag, and read must consume them in the same order or later
 * fields are misread. Equality, hashing and printing all use these same three values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class OnTaskOutputArgs (
    val text: kotlin.String,
    val stdOut: kotlin.Boolean,
    id: ExternalSystemTaskIdModel
) : ExternalSystemIdHolder(id) {
    //companion
    
    companion object : IMarshaller<OnTaskOutputArgs> {
        override val _type: KClass<OnTaskOutputArgs> = OnTaskOutputArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OnTaskOutputArgs  {
            // The id is read first even though the constructor takes it last, because the wire
            // order follows write, not the parameter list.
            val id = ExternalSystemTaskIdModel.read(ctx, buffer)
            val text = buffer.readString()
            val stdOut = buffer.readBool()
            return OnTaskOutputArgs(text, stdOut, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OnTaskOutputArgs)  {
            ExternalSystemTaskIdModel.write(ctx, buffer, value.id)
            buffer.writeString(value.text)
            buffer.writeBool(value.stdOut)
        }
        
        
    }
    //equals trivial
    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        // Comparing runtime classes instead of using "is" means an instance of a subclass never
        // equals an OnTaskOutputArgs.
        if (other == null || this::class != other::class) return false
        
        other as OnTaskOutputArgs
        
        if (text != other.text) return false
        if (stdOut != other.stdOut) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trivial
    override fun hashCode(): Int{
        var __r = 0
        // Each step multiplies by 31 and adds the next field hash, so hashes a, b, c give (a*31 +
        // b)*31 + c, with Int overflow wrapping silently.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + stdOut.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OnTaskOutputArgs (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("stdOut = "); stdOut.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so the string lists the fields in print's order.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
