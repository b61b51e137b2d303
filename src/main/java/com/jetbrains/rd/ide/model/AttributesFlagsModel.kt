/*
 * Holds three display flags and moves them across the rd protocol. The companion marshaller writes
 * the flags as three booleans in declaration order, and `read` takes them back in that same order.
 * Equality, hashing and pretty printing all use the same three fields, so two instances decoded
 * from identical bytes compare equal.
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

data class AttributesFlagsModel (
    val skipEffects: Boolean,
    val skipBackground: Boolean,
    val isDefault: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<AttributesFlagsModel> {
        override val _type: KClass<AttributesFlagsModel> = AttributesFlagsModel::class
        
        /**
         * Reads the fields in exactly the order `write` emits them. All three are booleans, so a
         * change in order on one side would not fail. It would silently put values into the wrong
         * fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AttributesFlagsModel {
            val skipEffects = buffer.readBool()
            val skipBackground = buffer.readBool()
            val isDefault = buffer.readBool()
            return AttributesFlagsModel(skipEffects, skipBackground, isDefault)
        }
        
        /**
         * The order of these calls is the wire format, and it must stay in step with `read` above.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AttributesFlagsModel)  {
            buffer.writeBool(value.skipEffects)
            buffer.writeBool(value.skipBackground)
            buffer.writeBool(value.isDefault)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes rather than using an `is` check, so an object of any other
        // class is never equal.
        if (other == null || this::class != other::class) return false
        
        other as AttributesFlagsModel
        
        if (skipEffects != other.skipEffects) return false
        if (skipBackground != other.skipBackground) return false
        if (isDefault != other.isDefault) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // Folds each flag into the hash with multiplier 31. On the JVM, true hashes to 1231 and
        // false to 1237. With all three flags false, the result is ((1237)*31+1237)*31+1237 =
        // 1237*993 = 1228341.
        var __r = 0
        __r = __r*31 + skipEffects.hashCode()
        __r = __r*31 + skipBackground.hashCode()
        __r = __r*31 + isDefault.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AttributesFlagsModel (")
        printer.indent {
            print("skipEffects = "); skipEffects.print(printer); println()
            print("skipBackground = "); skipBackground.print(printer); println()
            print("isDefault = "); isDefault.print(printer); println()
        }
        printer.print(")")
    }
}
