/*
 * Registers the marshallers for the color types and color keys, and creates an rd extension named
 * "Colors" that carries no properties of its own. create first registers IdeRoot's serializers on
 * the protocol, then identifies and binds a new instance under a fixed name. The companion's
 * serializationHash is exposed through the instance property, and serializersOwner points back to
 * the companion.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

class Colors private constructor(
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RgbColor)
            serializers.register(RgbaColor)
            serializers.register(ThemeColorId)
            serializers.register(DualColor)
            serializers.register(NamedColor)
            // ColorId is registered through its marshaller property, whereas every other entry
            // passes its companion object.
            serializers.register(ColorId.marshaller)
            serializers.register(LightColorKey)
            serializers.register(IdeaColorKey)
            serializers.register(AbstractColor_Unknown)
            serializers.register(ColorKeyModel_Unknown)
        }
        
        const val serializationHash = 3111389360419867755L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): Colors  {
            // The deprecated entry point only forwards to create and keeps the same arguments.
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.colors or revise the extension scope instead", ReplaceWith("protocol.colors"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): Colors  {
            // IdeRoot's serializers are registered on the protocol before the instance is
            // identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return Colors().apply {
                // The id is derived by mixing "Colors" into RdId.Null, so every instance created
                // this way gets the same id.
                identify(protocol.identity, RdId.Null.mix("Colors"))
                bind(lifetime, protocol, "Colors")
            }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("Colors (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): Colors  {
        // With no fields to copy, a deep clone is just a new instance that has not been bound.
        return Colors()
    }
    override val serializersOwner: ISerializersOwner get() = Colors
    
    override val serializationHash: Long get() = Colors.serializationHash
}
