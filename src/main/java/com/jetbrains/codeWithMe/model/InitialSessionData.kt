/*
 * Holds a single flag saying whether breakpoints are muted, with a marshaller that sends it as one
 * boolean. equals and hashCode depend only on that flag and on the exact runtime class, and print
 * shows the flag in an indented block.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

data class InitialSessionData (
    val areBreakpointsMuted: Boolean
) : IPrintable {
    //companion

    companion object : IMarshaller<InitialSessionData> {
        override val _type: KClass<InitialSessionData> get() = InitialSessionData::class

        /**
         * Reads exactly one boolean, mirroring write, so both methods must change together if a
         * field is added.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): InitialSessionData = InitialSessionData(
            buffer.readBool()
        )

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: InitialSessionData)  {
            buffer.writeBool(value.areBreakpointsMuted)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using is means an instance of a subclass never
        // equals this one.
        if (other == null || other::class != this::class) return false

        other as InitialSessionData

        if (areBreakpointsMuted != other.areBreakpointsMuted) return false

        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just the flag's hash, for example true gives 0*31 + 1231
        // = 1231.
        __r = __r*31 + areBreakpointsMuted.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("InitialSessionData (")
        printer.indent {
            print("areBreakpointsMuted = "); areBreakpointsMuted.print(printer); println()
        }
        printer.print(")")
    }
}
