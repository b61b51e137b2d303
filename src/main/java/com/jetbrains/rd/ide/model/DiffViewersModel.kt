/*
 * Declares an extension model with no properties of its own. It registers the marshallers for the
 * diff viewer types and attaches itself to a protocol. create registers the IdeRoot serializers,
 * then gives the model an id derived from its name and binds it under the protocol for a lifetime.
 * The protocol extension property is the intended entry point.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class DiffViewersModel private constructor(
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        /**
         * Registers every diff marker, highlighter, policy, settings, folding, viewer, editor and
         * state type, plus the two _Unknown fallbacks for highlighter and viewer models.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(DiffMarkerType.marshaller)
            serializers.register(DiffBlockMarkHighlighterModel)
            serializers.register(DiffInnerMarkHighlighterModel)
            serializers.register(DiffHighlightPolicy.marshaller)
            serializers.register(DiffIgnorePolicy.marshaller)
            serializers.register(TextDiffSettings)
            serializers.register(DiffFoldingDescriptionRequest)
            serializers.register(DiffFoldingDescriptionReply)
            serializers.register(DiffViewerContentModel)
            serializers.register(TwoSideDiffViewerModel)
            serializers.register(OneSideDiffViewerModel)
            serializers.register(ErrorDiffViewerModel)
            serializers.register(DiffRequestChainEditorModel)
            serializers.register(TwoSideState)
            serializers.register(OneSideState)
            serializers.register(DiffMarkHighlighterModel_Unknown)
            serializers.register(DiffViewerModel_Unknown)
        }
        
        /**
         * The serializationHash property below returns this fixed value.
         */
        const val serializationHash = -8001025841938299908L
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): DiffViewersModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.diffViewersModel or revise the extension scope instead", ReplaceWith("protocol.diffViewersModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): DiffViewersModel  {
            // Serializers are registered on the protocol before the model is identified or bound.
            IdeRoot.register(protocol.serializers)
            
            return DiffViewersModel().apply {
                // The id is derived from RdId.Null and the fixed name, not from any per-instance
                // value.
                identify(protocol.identity, RdId.Null.mix("DiffViewersModel"))
                // Binds under the same name, with the protocol cast to IRdDynamic as parent, for
                // the given lifetime.
                bind(lifetime, protocol as IRdDynamic, "DiffViewersModel")
            }
        }
    }
    override val serializersOwner: ISerializersOwner get() = DiffViewersModel
    override val serializationHash: Long get() = DiffViewersModel.serializationHash
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffViewersModel (")
        printer.print(")")
    }
    /**
     * Returns a fresh, unbound instance, since there is no state to copy.
     */
    override fun deepClone(): DiffViewersModel   {
        return DiffViewersModel()
    }
}
