/*
 * Defines a debugger stop action that carries no data, so it serializes to nothing and any two
 * instances count as equal.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.DebuggerActionModelBase
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class StopActionModel : DebuggerActionModelBase() {
    //companion
    
    companion object : IMarshaller<StopActionModel> {
        override val _type: KClass<StopActionModel> = StopActionModel::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StopActionModel  {
            // Nothing was written, so reading consumes no bytes and just builds a fresh instance.
            return StopActionModel()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StopActionModel)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // With no fields, passing this class check is enough for equality, which matches the
        // constant hash below.
        if (other == null || other::class != this::class) return false
        
        other as StopActionModel
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // The hash stays 0 for every instance, which keeps it consistent with equals.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StopActionModel (")
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
