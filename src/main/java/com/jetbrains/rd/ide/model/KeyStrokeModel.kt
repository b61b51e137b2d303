/*
 * Holds one keystroke (a character, a key code, modifier bits and a release flag) as an immutable
 * value, and moves it across an rd buffer through the companion marshaller. read and write must
 * keep the same field order: char, int, int, bool. If the order differs, each side misreads every
 * later byte in the stream. Equality and hashing use all four fields, and print writes them one
 * per line inside an indented block.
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

data class KeyStrokeModel (
    val keyChar: Char,
    val keyCode: Int,
    val modifiers: Int,
    val onKeyRelease: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<KeyStrokeModel> {
        override val _type: KClass<KeyStrokeModel> = KeyStrokeModel::class
        
        /**
         * Reads the fields in exactly the order write emits them. No values are checked, so any
         * int is accepted as keyCode or modifiers.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): KeyStrokeModel  {
            val keyChar = buffer.readChar()
            val keyCode = buffer.readInt()
            val modifiers = buffer.readInt()
            val onKeyRelease = buffer.readBool()
            return KeyStrokeModel(keyChar, keyCode, modifiers, onKeyRelease)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: KeyStrokeModel) {
            buffer.writeChar(value.keyChar)
            buffer.writeInt(value.keyCode)
            buffer.writeInt(value.modifiers)
            buffer.writeBool(value.onKeyRelease)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as KeyStrokeModel
        
        if (keyChar != other.keyChar) return false
        if (keyCode != other.keyCode) return false
        if (modifiers != other.modifiers) return false
        if (onKeyRelease != other.onKeyRelease) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each field is folded in with multiplier 31 in declaration order, so equal models hash
        // alike. For example, 'a' (97), keyCode 65, modifiers 0 and false (1237) give 97, then
        // 3072, then 95232, then 2953429.
        var __r = 0
        __r = __r*31 + keyChar.hashCode()
        __r = __r*31 + keyCode.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + onKeyRelease.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("KeyStrokeModel (")
        printer.indent {
            print("keyChar = "); keyChar.print(printer); println()
            print("keyCode = "); keyCode.print(printer); println()
            print("modifiers = "); modifiers.print(printer); println()
            print("onKeyRelease = "); onKeyRelease.print(printer); println()
        }
        printer.print(")")
    }
}
