/*
 * Describes an inlay that shows a piece of text, optionally small, and carries it over the
 * protocol. The companion marshaller writes the flag and then the string, and it reads them back
 * in the same order. Equality, hashing and pretty printing all use both fields, and toString
 * renders the pretty print on a single line.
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

/**
 * Textual inlay
 */
class TextInlayPresentationModel (
    val isSmall: Boolean,
    val text: String
): InlayPresentationModel() {
    companion object : IMarshaller<TextInlayPresentationModel> {
        override val _type: KClass<TextInlayPresentationModel> = TextInlayPresentationModel::class
        
        /**
         * Fields must be read in the order write emits them, a Boolean first and then the string,
         * or the stream is misread.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextInlayPresentationModel {
            val isSmall = buffer.readBool()
            val text = buffer.readString()
            return TextInlayPresentationModel(isSmall, text)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextInlayPresentationModel) {
            buffer.writeBool(value.isSmall)
            buffer.writeString(value.text)
        }
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass never equals an instance of
        // this class.
        if (other?.javaClass != javaClass) return false
        
        other as TextInlayPresentationModel
        
        if (isSmall != other.isSmall) return false
        if (text != other.text) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // For isSmall true this gives 0*31 + 1231 = 1231, then 1231*31 + text.hashCode().
        __r = __r*31 + isSmall.hashCode()
        __r = __r*31 + text.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextInlayPresentationModel (")
        printer.indent {
            print("isSmall = "); isSmall.print(printer); println()
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
