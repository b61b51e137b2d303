/*
 * Root extension for the VCS models, with no members of its own. Its companion registers the
 * marshallers of three model types and holds a fixed serializationHash. The instance reports both
 * through overrides.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

class VcsModel : RdExtBase()  {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(VcsGutterMarkHighlighterModel)
            serializers.register(VcsGutterMarkersModel)
            serializers.register(VcsSelectedLineTimestampModel)
        }
        
        
        
        
        const val serializationHash = 2400490176184490611L
        
    }
    /**
     * Both overrides return companion values, so every instance reports the same owner and hash.
     */
    override val serializersOwner: ISerializersOwner get() = VcsModel
    override val serializationHash: Long get() = VcsModel.serializationHash
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VcsModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): VcsModel   {
        // There is no state to copy, so a new empty instance is a complete clone.
        return VcsModel()
    }
}
