/*
 * Defines a protocol extension with no fields that registers text-buffer serializers and binds
 * itself under the name TextModel. create first registers the root model's serializers, then
 * builds the instance, gives it an id mixed from the string TextModel and binds it to the given
 * lifetime and protocol. identify runs before bind, so the extension already has an id when it is
 * bound. The companion serves as the serializer owner and holds the hash that the instance reports
 * as serializationHash.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.rdtext.impl.intrinsics.RdAssertion
import com.jetbrains.rd.rdtext.impl.intrinsics.RdChangeOrigin
import com.jetbrains.rd.rdtext.impl.intrinsics.RdTextBufferChange
import com.jetbrains.rd.rdtext.impl.intrinsics.RdTextBufferState
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeMarshaller
import com.jetbrains.rd.rdtext.intrinsics.TextBufferVersionMarshaller
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

class TextModel private constructor(
    
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers marshallers for change origins, buffer versions, buffer changes, assertions,
         * text changes and buffer states in the protocol's serializer table.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdChangeOrigin.marshaller)
            serializers.register(TextBufferVersionMarshaller)
            serializers.register(RdTextBufferChange)
            serializers.register(RdAssertion)
            serializers.register(RdTextChangeMarshaller)
            serializers.register(RdTextBufferState)
        }
        
        
        
        
        
        const val serializationHash = 5758621945636823021L
        
        @JvmStatic
        @JvmName("internalCreateModel")
         @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): TextModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
         @Deprecated("Use protocol.textModel or revise the extension scope instead", ReplaceWith("protocol.textModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): TextModel  {
            IdeRoot.register(protocol.serializers)
            
            return TextModel().apply {
                identify(protocol.identity, RdId.Null.mix("TextModel"))
                bind(lifetime, protocol, "TextModel")
            }
        }
        
    }
    override val serializersOwner: ISerializersOwner get() = Companion
    override val serializationHash: Long get() = Companion.serializationHash
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("TextModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): TextModel  {
        return TextModel()
    }
}
