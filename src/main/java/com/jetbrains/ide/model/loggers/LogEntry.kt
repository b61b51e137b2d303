/*
 * Carries one log message across the rd protocol in two forms, plain and with sensitive data,
 * together with a severity level. The companion marshaller writes the two strings and then the
 * severity's ordinal. read consumes them in the same order, so both sides must agree on field
 * order and on LogEntryType's constant order.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class LogEntry (
    val logMessage: String,
    val logMessageWithSensitiveData: String,
    val severity: LogEntryType
) : IPrintable {
    
    companion object : IMarshaller<LogEntry> {
        override val _type: KClass<LogEntry> = LogEntry::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): LogEntry  {
            val logMessage = buffer.readString()
            val logMessageWithSensitiveData = buffer.readString()
            // readEnum decodes the int that write stores as the ordinal, so WARN travels as 1 and
            // TRACE as 4.
            val severity = buffer.readEnum<LogEntryType>()
            return LogEntry(logMessage, logMessageWithSensitiveData, severity)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LogEntry)  {
            buffer.writeString(value.logMessage)
            buffer.writeString(value.logMessageWithSensitiveData)
            // The ordinal is written as a plain int, so inserting or reordering LogEntryType
            // constants shifts every value already exchanged.
            buffer.writeInt(value.severity.ordinal)
        }
        
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false

        other as LogEntry

        if (logMessage != other.logMessage) return false
        if (logMessageWithSensitiveData != other.logMessageWithSensitiveData) return false
        if (severity != other.severity) return false
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Fields are folded from left to right with factor 31, in the same order that equals
        // compares them.
        __r = __r*31 + logMessage.hashCode()
        __r = __r*31 + logMessageWithSensitiveData.hashCode()
        __r = __r*31 + severity.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("LogEntry (")
        printer.indent {
            print("logMessage = "); logMessage.print(printer); println()
            // The printed form shows the sensitive variant in full next to the plain message.
            print("logMessageWithSensitiveData = "); logMessageWithSensitiveData.print(printer); println()
            print("severity = "); severity.print(printer); println()
        }
        printer.print(")")
    }
}
