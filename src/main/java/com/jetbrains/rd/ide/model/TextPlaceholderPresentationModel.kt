/*
 * Describes a placeholder inlay that reserves space of a given length, optionally small, instead
 * of showing text. The companion marshaller sends the Int length and then the Boolean, and it
 * reads them back in that order. Equality, hashing and printing cover both fields.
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

class TextPlaceholderPresentationModel (
    val length: Int,
    val isSmall: Boolean
): InlayPresentationModel() {
    companion object : IMarshaller<TextPlaceholderPresentationModel> {
        override val _type: KClass<TextPlaceholderPresentationModel> = TextPlaceholderPresentationModel::class
        
        /**
         * The read order mirrors write, length first and then isSmall, so any change must be made
         * on both sides together.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextPlaceholderPresentationModel {
            val length = buffer.readInt()
            val isSmall = buffer.readBool()
            return TextPlaceholderPresentationModel(length, isSmall)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextPlaceholderPresentationModel) {
            buffer.writeInt(value.length)
            buffer.writeBool(value.isSmall)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact runtime class comparison, so subclass instances never compare equal to this type.
        if (other?.javaClass != javaClass) return false
        
        other as TextPlaceholderPresentationModel
        
        if (length != other.length) return false
        if (isSmall != other.isSmall) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // For example, length 5 with isSmall false gives 5, then 5*31 + 1237 = 1392.
        __r = __r*31 + length.hashCode()
        __r = __r*31 + isSmall.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextPlaceholderPresentationModel (")
        printer.indent {
            print("length = "); length.print(printer); println()
            print("isSmall = "); isSmall.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders the same text as print, but collapsed onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
