/*
 * Describes one highlight kind as a severity id, a text attributes key and a typing-refresh flag,
 * and carries it over the rd protocol. The companion object is its marshaller: write emits the
 * three fields and read consumes them in that same order, so the two must change together. The
 * attributes key is handled by the context's polymorphic serializers rather than a fixed format.
 * Equality, hashing and both printed forms cover exactly the same three fields.
 */
package com.jetbrains.ide.model.highlighterRegistration

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #### Generated from [IdeaHighlightInfoType]
 */
data class IdeaHighlightInfoType (
    val severityId: String,
    val attributesKey: TextAttributesKeyModel,
    val needsUpdateOnTyping: Boolean = false
) : IPrintable {
    //companion
    
    companion object : IMarshaller<IdeaHighlightInfoType> {
        override val _type: KClass<IdeaHighlightInfoType> = IdeaHighlightInfoType::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaHighlightInfoType  {
            val severityId = buffer.readString()
            // The cast narrows the polymorphic result; a value of any other type would throw here.
            val attributesKey = ctx.serializers.readPolymorphic(ctx, buffer, TextAttributesKeyModel) as TextAttributesKeyModel
            val needsUpdateOnTyping = buffer.readBool()
            return IdeaHighlightInfoType(severityId, attributesKey, needsUpdateOnTyping)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaHighlightInfoType)  {
            // Field order here must mirror read: string, polymorphic key, then boolean.
            buffer.writeString(value.severityId)
            ctx.serializers.writePolymorphic(ctx, buffer, value.attributesKey)
            buffer.writeBool(value.needsUpdateOnTyping)
        }
        
        
    }
    //methods
    override fun print(printer: PrettyPrinter)  {
        printer.println("IdeaHighlightInfoType (")
        // Inside indent the bare print and println calls go to the printer receiver, so each field
        // lands on its own indented line.
        printer.indent {
            print("severityId = "); severityId.print(printer); println()
            print("attributesKey = "); attributesKey.print(printer); println()
            print("needsUpdateOnTyping = "); needsUpdateOnTyping.print(printer); println()
        }
        printer.print(")")
    }
    //hash code trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as IdeaHighlightInfoType
        
        if (severityId != other.severityId) return false
        if (attributesKey != other.attributesKey) return false
        if (needsUpdateOnTyping != other.needsUpdateOnTyping) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // With field hashes a, b and c, the result is (a*31 + b)*31 + c.
        __r = __r*31 + severityId.hashCode()
        __r = __r*31 + attributesKey.hashCode()
        __r = __r*31 + needsUpdateOnTyping.hashCode()
        return __r
    }
    //pretty print
    override fun toString() = "IdeaHighlightInfoType(severityId=$severityId, attributesKey=$attributesKey, needsUpdateOnTyping=$needsUpdateOnTyping)"
}
