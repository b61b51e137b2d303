package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Holds a FilterHyperlinkModelBase whose concrete type this side has no marshaller for. unknownId
 * and unknownBytes keep the unparsed remainder so write can re-emit it.
 */
class FilterHyperlinkModelBase_Unknown (
    includeInOccurenceNavigation: Boolean,
    textAttributesKey: TextAttributesKeyModel?,
    id: Long,
    properties: HighlighterProperties,
    start: Int,
    end: Int,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
    ) : FilterHyperlinkModelBase(
    includeInOccurenceNavigation,
    textAttributesKey,
    id,
    properties,
    start,
    end
    ), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<FilterHyperlinkModelBase_Unknown> {
        override val _type: KClass<com.jetbrains.rd.ide.model.FilterHyperlinkModelBase_Unknown> = FilterHyperlinkModelBase_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilterHyperlinkModelBase_Unknown  {
            // Instances come from readUnknownInstance; reading through this marshaller always
            // throws.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Writes the fields in the order readUnknownInstance reads them, then the kept bytes raw.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilterHyperlinkModelBase_Unknown)  {
            // The flag is the first field on the wire, ahead of the key, so readUnknownInstance
            // must read it before the nullable key.
            buffer.writeBool(value.includeInOccurenceNavigation)
            // writeNullable writes the presence flag itself; the lambda runs only for a non-null
            // key, which matches readNullable on the reading side.
            buffer.writeNullable(value.textAttributesKey) { it -> val _localVal = ctx.internRoots["Protocol"] as? IInternRoot<Any>
                                                       if (_localVal != null) {
                                                           // intern() may return an invalid id, and then the
                                                           // value must follow the id so the reader's
                                                           // invalid-id branch finds it.
                                                           val _id = _localVal.intern(it)
                                                           buffer.writeInternId(_id)
                                                           if (!_id.isValid) ctx.serializers.writePolymorphic(ctx, buffer, it)
                                                       } else ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeLong(value.id)
            // properties is never null, so it gets no presence flag, only the intern id, and the
            // value itself when the id is invalid.
            run { val _localVal = ctx.internRoots["Protocol"] as? IInternRoot<Any>
                                                       if (_localVal != null) {
                                                           val _id = _localVal.intern(value.properties)
                                                           buffer.writeInternId(_id)
                                                           if (!_id.isValid) HighlighterProperties.write(ctx, buffer, value.properties)
                                                       } else HighlighterProperties.write(ctx, buffer, value.properties) }
            buffer.writeInt(value.start)
            buffer.writeInt(value.end)
            // The kept bytes are written after every known field, keeping their original position
            // relative to them.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  { 
        if (this === other) return true
        // Comparing runtime classes, not using "is", keeps a subclass or unknown-type instance
        // from being equal to this class.
        if (other == null || other::class != this::class) return false
        
        other as FilterHyperlinkModelBase_Unknown
        
        
        // unknownId and unknownBytes take no part in equality or hashCode, so values differing
        // only in kept bytes are equal.
        if (includeInOccurenceNavigation != other.includeInOccurenceNavigation) return false
        if (textAttributesKey != other.textAttributesKey) return false
        if (id != other.id) return false
        if (properties != other.properties) return false
        if (start != other.start) return false
        if (end != other.end) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Standard 31-multiplier fold over the same six fields equals compares, keeping equal
        // objects' hashes equal.
        var __r = 0
        __r = __r*31 + includeInOccurenceNavigation.hashCode()
        // A null key contributes 0, so null and a key whose hash is 0 mix the same way.
        __r = __r*31 + if (textAttributesKey != null) textAttributesKey.hashCode() else 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + properties.hashCode()
        __r = __r*31 + start.hashCode()
        __r = __r*31 + end.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The printout lists only the six known fields and omits the kept bytes.
        printer.println("FilterHyperlinkModelBase_Unknown (")
        printer.indent {
            print("includeInOccurenceNavigation = "); includeInOccurenceNavigation.print(printer); println()
            print("textAttributesKey = "); textAttributesKey.print(printer); println()
            print("id = "); id.print(printer); println()
            print("properties = "); properties.print(printer); println()
            print("start = "); start.print(printer); println()
            print("end = "); end.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
