/*
 * Carries the arguments for starting a command: a configuration id string, a numeric command id
 * and the initial session data. The marshaller writes the string, then the Int, then passes the
 * session data to InitialSessionData's marshaller. read mirrors that order, and equality and
 * hashing cover all three fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class StartCommandArg (
    val configurationUniqueId: String,
    val commandId: Int,
    val sessionData: InitialSessionData
) : IPrintable {
    //companion
    
    companion object : IMarshaller<StartCommandArg> {
        override val _type: KClass<StartCommandArg> = StartCommandArg::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StartCommandArg  {
            val configurationUniqueId = buffer.readString()
            val commandId = buffer.readInt()
            // The session data is nested inline in the same buffer, so its marshaller has to
            // consume exactly the bytes its write produced.
            val sessionData = InitialSessionData.read(ctx, buffer)
            return StartCommandArg(configurationUniqueId, commandId, sessionData)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StartCommandArg)  {
            buffer.writeString(value.configurationUniqueId)
            buffer.writeInt(value.commandId)
            InitialSessionData.write(ctx, buffer, value.sessionData)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class check rejects subclasses and other types before the cast below, so the
        // cast cannot fail.
        if (other == null || other::class != this::class) return false
        
        other as StartCommandArg
        
        if (configurationUniqueId != other.configurationUniqueId) return false
        if (commandId != other.commandId) return false
        // Relies on InitialSessionData's own equals for the nested value.
        if (sessionData != other.sessionData) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // With string hash h, command id 7 and session hash s, the result is (h*31 + 7)*31 + s.
        // Int.hashCode is the value itself, and overflow wraps.
        var __r = 0
        __r = __r*31 + configurationUniqueId.hashCode()
        __r = __r*31 + commandId.hashCode()
        __r = __r*31 + sessionData.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StartCommandArg (")
        printer.indent {
            print("configurationUniqueId = "); configurationUniqueId.print(printer); println()
            print("commandId = "); commandId.print(printer); println()
            print("sessionData = "); sessionData.print(printer); println()
        }
        printer.print(")")
    }
}
