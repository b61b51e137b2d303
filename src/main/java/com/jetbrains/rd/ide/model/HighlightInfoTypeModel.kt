/*
 * Describes a highlight info type by a severity name, an attribute key and a flag for whether it
 * needs updating on typing, and marshals it over rd. write emits the two strings and then the
 * boolean, and read takes them back in that same order. Neither string has a presence flag, so
 * both must be non-null on both sides. print, equals and hashCode all cover the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class HighlightInfoTypeModel (
    val severity: String,
    val attributeKey: String,
    val needsUpdateOnTyping: Boolean
) : IPrintable {
    companion object : IMarshaller<HighlightInfoTypeModel> {
        override val _type: KClass<HighlightInfoTypeModel> = HighlightInfoTypeModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HighlightInfoTypeModel  {
            // Fields are read positionally in the order write produces. Swapping these two lines
            // would silently exchange severity and attributeKey.
            val severity = buffer.readString()
            val attributeKey = buffer.readString()
            val needsUpdateOnTyping = buffer.readBool()
            return HighlightInfoTypeModel(severity, attributeKey, needsUpdateOnTyping)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HighlightInfoTypeModel)  {
            // Strings are written bare with no nullable wrapper, which matches the non-null
            // declared types and the plain readString calls in read.
            buffer.writeString(value.severity)
            buffer.writeString(value.attributeKey)
            buffer.writeBool(value.needsUpdateOnTyping)
        }
        
        
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("HighlightInfoTypeModel (")
        printer.indent {
            print("severity = "); severity.print(printer); println()
            print("attributeKey = "); attributeKey.print(printer); println()
            print("needsUpdateOnTyping = "); needsUpdateOnTyping.print(printer); println()
        }
        printer.print(")")
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the same runtime class before the cast below, so the cast cannot fail.
        if (other == null || other::class != this::class) return false
        
        other as HighlightInfoTypeModel
        
        if (severity != other.severity) return false
        if (attributeKey != other.attributeKey) return false
        if (needsUpdateOnTyping != other.needsUpdateOnTyping) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash starts at 0, so the result is severity.hashCode()*961 +
        // attributeKey.hashCode()*31 + the flag's hash, with Int overflow wrapping.
        __r = __r*31 + severity.hashCode()
        __r = __r*31 + attributeKey.hashCode()
        __r = __r*31 + needsUpdateOnTyping.hashCode()
        return __r
    }
}
