package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmStatic

/**
 * Protocol extension with no members of its own; it takes part in the root's registration.
 */
class CodeLensModel private constructor(
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        /**
         * Both sides compare this value; the extension carries no types, so it is the hash of
         * nothing.
         */
        const val serializationHash = 0L
        
    }
    /**
     * Returns the companion, whose registerSerializersCore adds nothing. The serializationHash of
     * 0 is the value the other side compares against.
     */
    override val serializersOwner: ISerializersOwner get() = CodeLensModel
    override val serializationHash: Long get() = CodeLensModel.serializationHash
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeLensModel (")
        printer.print(")")
    }
    /**
     * There is no state to copy, so a fresh instance is a complete clone.
     */
    override fun deepClone(): CodeLensModel   {
        return CodeLensModel()
    }
}
