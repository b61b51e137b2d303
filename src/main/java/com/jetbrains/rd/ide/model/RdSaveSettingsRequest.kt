/*
 * Describes a settings-save request carrying two boolean flags on top of the integer id passed to
 * RdRequest. The companion marshaller writes the id first and then the two flags. Read consumes
 * them in that same order and then passes them to the constructor, whose parameter order puts id
 * last. Equality, hashing and printing all cover the three fields.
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

class RdSaveSettingsRequest(
    val forceSavingAllSettings: Boolean,
    val forceExecuteImmediately: Boolean,
    id: Int
) : RdRequest(id) {
    //companion
    
    companion object : IMarshaller<RdSaveSettingsRequest> {
        override val _type: KClass<RdSaveSettingsRequest> = RdSaveSettingsRequest::class
        
        /**
         * Buffer order (id, forceSavingAllSettings, forceExecuteImmediately) differs from
         * constructor order, so the values are read into locals and rearranged in the call; both
         * flags are Booleans, so mixing them up would compile without error.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSaveSettingsRequest  {
            val id = buffer.readInt()
            val forceSavingAllSettings = buffer.readBool()
            val forceExecuteImmediately = buffer.readBool()
            return RdSaveSettingsRequest(forceSavingAllSettings, forceExecuteImmediately, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSaveSettingsRequest)  {
            buffer.writeInt(value.id)
            buffer.writeBool(value.forceSavingAllSettings)
            buffer.writeBool(value.forceExecuteImmediately)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdSaveSettingsRequest
        
        // Checks id before the flags while hashCode and print put it last; the order only decides
        // which mismatch returns first.
        if (id != other.id) return false
        if (forceSavingAllSettings != other.forceSavingAllSettings) return false
        if (forceExecuteImmediately != other.forceExecuteImmediately) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds in constructor order, not wire order: with both flags false (hash 1237 each) and
        // id 5, the result is (1237*31+1237)*31+5 = 1227109.
        var __r = 0
        __r = __r*31 + forceSavingAllSettings.hashCode()
        __r = __r*31 + forceExecuteImmediately.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdSaveSettingsRequest (")
        printer.indent { 
            print("forceSavingAllSettings = "); forceSavingAllSettings.print(printer); println()
            print("forceExecuteImmediately = "); forceExecuteImmediately.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
