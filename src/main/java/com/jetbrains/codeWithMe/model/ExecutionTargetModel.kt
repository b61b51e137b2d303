/*
 * Holds a target's id and display name as a value sent over the rd protocol. The companion
 * marshaller writes and reads both strings in one fixed order, and equals, hashCode and print all
 * cover those same two fields.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ExecutionTargetModel(
    val id: String,
    val displayName: String
) : IPrintable {
    
    //companion
    
    companion object : IMarshaller<ExecutionTargetModel> {
        override val _type: 
            @JvmSuppressWildcards 
            KClass<ExecutionTargetModel>
            = ExecutionTargetModel::class
        
        /**
         * Reads id before displayName to mirror write; swapping the order on only one side would
         * silently exchange the two strings.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ExecutionTargetModel  {
            val id = buffer.readString()
            val displayName = buffer.readString()
            return ExecutionTargetModel(id, displayName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ExecutionTargetModel)  {
            buffer.writeString(value.id)
            buffer.writeString(value.displayName)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ExecutionTargetModel
        
        if (id != other.id) return false
        if (displayName != other.displayName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds the fields in declaration order with multiplier 31, starting from 0: if id hashes
        // to 1 and displayName to 2, the result is (0*31+1)*31+2 = 33.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + displayName.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ExecutionTargetModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Gives a one-line form, unlike the indented multi-line output of print.
     */
    override fun toString(): String = "ExecutionTargetModel(id=$id, displayName=$displayName)"
}
