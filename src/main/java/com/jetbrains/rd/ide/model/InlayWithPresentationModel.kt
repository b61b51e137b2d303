/*
 * Defines a protocol extension for inlays with presentations and registers the serializers for the
 * types it sends. create first puts the IdeRoot serializers on the protocol, then builds an empty
 * model, gives it an id derived from a fixed name and binds it to the given lifetime. identify is
 * called before bind. The model holds no fields of its own, so print and deepClone produce an
 * empty shell.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

class InlayWithPresentationModel private constructor(
) : RdExtBase() {
    companion object : ISerializersOwner {
        /**
         * Registers the marshallers for the concrete models, plus the _Unknown classes that write
         * back bytes this side could not decode.
         */
        override fun registerSerializersCore(serializers: ISerializers) {
            serializers.register(HorizontalConstraintsModel)
            serializers.register(ConstrainedInlayHighlighterModel)
            serializers.register(TextInlayPresentationModel)
            serializers.register(SequencePresentationModel)
            serializers.register(TextPlaceholderPresentationModel)
            serializers.register(SpacePresentationModel)
            serializers.register(IconPresentationModel)
            serializers.register(ScaledIconPresentationModel)
            serializers.register(StaticDelegatePresentationModel)
            serializers.register(DynamicInsetPresentationModel)
            serializers.register(AttributesFlagsModel)
            serializers.register(WithAttributesPresentationModel)
            serializers.register(MenuOnClickPresentationModel)
            serializers.register(RoundWithBackgroundPresentationModel)
            serializers.register(ChangeOnMouseEventPresentationModel)
            serializers.register(InsetPresentationModel)
            serializers.register(RootPresentationModel)
            serializers.register(PointModel)
            serializers.register(MouseClickedEventModel)
            serializers.register(MouseMovedEventModel)
            serializers.register(MouseExitedEventModel)
            serializers.register(ChangeEventModel)
            serializers.register(InlayEventsModel)
            serializers.register(InlayConstraintsModel_Unknown)
            serializers.register(InlayPresentationModel_Unknown)
            serializers.register(BaseStaticDelegatePresentationModel_Unknown)
            serializers.register(DynamicPresentationModel_Unknown)
            serializers.register(MouseEvent_Unknown)
        }
        
        
        /**
         * Exposed as a JVM static under its own JVM name, and it only forwards to create.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): InlayWithPresentationModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.inlayWithPresentationModel or revise the extension scope instead", ReplaceWith("protocol.inlayWithPresentationModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): InlayWithPresentationModel  {
            // The IdeRoot serializers go onto the protocol's serializer set before the model is
            // created and bound.
            IdeRoot.register(protocol.serializers)
            
            return InlayWithPresentationModel().apply {
                // Mixing RdId.Null with the fixed name gives the same id on every call for this
                // extension.
                identify(protocol.identity, RdId.Null.mix("InlayWithPresentationModel"))
                // The model is bound to the lifetime that the caller passes in, under the same
                // name used for its id.
                bind(lifetime, protocol, "InlayWithPresentationModel")
            }
        }
        
        
        /**
         * This constant is reported through the serializationHash property below, and it is
         * returned as is rather than computed here.
         */
        const val serializationHash = -2638362518823504549L
        
    }
    /**
     * Links each instance to the companion object that performs the serializer registrations
     * above.
     */
    override val serializersOwner: ISerializersOwner get() = InlayWithPresentationModel
    
    override val serializationHash: Long get() = InlayWithPresentationModel.serializationHash
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("InlayWithPresentationModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): InlayWithPresentationModel   {
        return InlayWithPresentationModel()
    }
}
