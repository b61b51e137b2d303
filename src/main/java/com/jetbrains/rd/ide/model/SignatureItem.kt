/*
 * Defines a concrete signature entry that adds the signature text and the start and end offsets of
 * each parameter to the base index and flag fields. The companion marshaller reads and writes
 * fields in one fixed order: the base int and two booleans first, then the text, then the two
 * offset lists. The text can be sent as an intern id when the context has a
 * "ParameterInfoInternScope" root. Equality, hashing and printing all cover the same six fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The startParamOffsets and endParamOffsets lists are parallel, with one entry per parameter, and
 * each entry is a position in text.
 */
class SignatureItem(
    val text: String,
    val startParamOffsets: List<Int>,
    val endParamOffsets: List<Int>,
    currentArgumentIdx: Int,
    isDeprecated: Boolean,
    isDisabled: Boolean
) : SignatureItemModel(
    currentArgumentIdx,
    isDeprecated,
    isDisabled
) {
    //companion
    
    companion object : IMarshaller<SignatureItem> {
        override val _type: KClass<SignatureItem> = SignatureItem::class
        
        /**
         * Fields are read in exactly the order write uses, so any reordering on one side corrupts
         * every later field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SignatureItem {
            val currentArgumentIdx = buffer.readInt()
            val isDeprecated = buffer.readBool()
            val isDisabled = buffer.readBool()
            // When this intern root exists, an intern id comes before the text. An invalid id
            // means the text itself follows inline.
            val internScope3i = ctx.internRoots["ParameterInfoInternScope"]
            val text: String = if (internScope3i != null) {
                val __id = buffer.readInternId()
                // If the root is missing, no id is read at all, so both sides must agree on
                // whether the scope is present.
                if (__id.isValid) internScope3i.unIntern<String>(__id) else buffer.readString()
            } else {
                buffer.readString()
            }
            
            val startParamOffsets = buffer.readList { buffer.readInt() }
            val endParamOffsets = buffer.readList { buffer.readInt() }
            return SignatureItem(text, startParamOffsets, endParamOffsets, currentArgumentIdx, isDeprecated, isDisabled)
        }
        
        /**
         * The base fields go first to match readUnknownInstance in SignatureItemModel, which reads
         * only that prefix.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SignatureItem)  {
            buffer.writeInt(value.currentArgumentIdx)
            buffer.writeBool(value.isDeprecated)
            buffer.writeBool(value.isDisabled)
            val internScope5i = ctx.internRoots["ParameterInfoInternScope"]
            if (internScope5i != null) {
                // An invalid id from intern means the text was not interned. The raw string then
                // follows the id so the reader can recover it.
                val __id = internScope5i.intern(value.text)
                buffer.writeInternId(__id)
                if (!__id.isValid) {
                    buffer.writeString(value.text)
                }
            } else {
                buffer.writeString(value.text)
            }
            
            // Each offset list is written by writeList, one int per entry, in the same order read
            // uses.
            buffer.writeList(value.startParamOffsets) { v -> buffer.writeInt(v) }
            buffer.writeList(value.endParamOffsets) { v -> buffer.writeInt(v) }
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The class check makes an instance of any other class unequal, even one with the same
        // field values.
        if (other == null || other::class != this::class) return false
        
        other as SignatureItem
        
        if (text != other.text) return false
        if (startParamOffsets != other.startParamOffsets) return false
        if (endParamOffsets != other.endParamOffsets) return false
        if (currentArgumentIdx != other.currentArgumentIdx) return false
        if (isDeprecated != other.isDeprecated) return false
        if (isDisabled != other.isDisabled) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the same six fields that equals compares, each step as r*31 + field hash, so equal
        // items hash alike.
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + startParamOffsets.hashCode()
        __r = __r*31 + endParamOffsets.hashCode()
        __r = __r*31 + currentArgumentIdx.hashCode()
        __r = __r*31 + isDeprecated.hashCode()
        __r = __r*31 + isDisabled.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SignatureItem (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("startParamOffsets = "); startParamOffsets.print(printer); println()
            print("endParamOffsets = "); endParamOffsets.print(printer); println()
            print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
            print("isDeprecated = "); isDeprecated.print(printer); println()
            print("isDisabled = "); isDisabled.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Produces the print output on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
