/*
 * Defines a protocol extension that holds one synchronized map from integer keys to popup menu
 * models, and registers serializers for every popup-related type that may travel through it. An
 * instance is normally obtained through create, which registers the IdeRoot serializers, gives the
 * model an id derived from a fixed name, and binds it to the protocol for the given lifetime. The
 * popups map is added as a bindable child in the initializer, so binding the model also binds the
 * map. Printing and deep cloning both work on that single map.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class PopupInteractionModel private constructor(
    private val _popups: RdMap<Int, RdPopupMenuModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Registers the enum marshaller, the concrete popup types and the _Unknown fallbacks for
         * the abstract types, so values of any of these kinds can be serialized through this
         * protocol.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdPopupMenuItemKind.marshaller)
            serializers.register(RdPopupMenuModelItem)
            serializers.register(RdDefaultPopupWindowContext)
            serializers.register(RdEditorOffsetPopupWindowContext)
            serializers.register(RdScreenPositionPopupWindowContext)
            serializers.register(RdMainWindowCenteredPopupWindowContext)
            serializers.register(RdMousePositionContext)
            serializers.register(RdGutterMarkPopupWindowContext)
            serializers.register(RdFrontendComponentWindowContext)
            serializers.register(RdRichTextMultiLineViewModel)
            serializers.register(RdThemedIconViewModel)
            serializers.register(RdPresentableItemViewModel)
            serializers.register(RdRichTextWithProgressViewModel)
            serializers.register(RdButtonViewModel)
            serializers.register(ButtonCollection)
            serializers.register(RdTitleModel)
            serializers.register(RdFilterModel)
            serializers.register(RdPopupSelection)
            serializers.register(CanceledPopupMenuMarker)
            serializers.register(RdEmptyPopupMenuModel)
            serializers.register(RdExpandSubmenuRequest)
            serializers.register(RdPopupSubmenuModel)
            serializers.register(RdPopupMenuModel)
            serializers.register(RdPopupMenuModelItems)
            serializers.register(RdPopupWindowContextBase_Unknown)
            serializers.register(ProtoViewModel_Unknown)
            serializers.register(IRdPopupMenuModel_Unknown)
            serializers.register(RdPopupMenuModelBase_Unknown)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): PopupInteractionModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.popupInteractionModel or revise the extension scope instead", ReplaceWith("protocol.popupInteractionModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): PopupInteractionModel  {
            // Registers the IdeRoot serializers before the model is built, so types this model
            // relies on are known to protocol.serializers by the time bind runs.
            IdeRoot.register(protocol.serializers)
            
            return PopupInteractionModel().apply {
                // Identify must come before bind. The id mixes a fixed name into RdId.Null, so
                // every process running this code derives the same id without exchanging it.
                identify(protocol.identity, RdId.Null.mix("PopupInteractionModel"))
                bind(lifetime, protocol, "PopupInteractionModel")
            }
        }
        
        
        /**
         * Exposed through the serializationHash override below; it is a fixed constant and is not
         * computed at runtime.
         */
        const val serializationHash = -4846868112843492516L
        
    }
    override val serializersOwner: ISerializersOwner get() = PopupInteractionModel
    override val serializationHash: Long get() = PopupInteractionModel.serializationHash
    
    //fields
    val popups: IMutableViewableMap<Int, RdPopupMenuModel> get() = _popups
    //initializer
    init {
        // Without this entry the map would not be bound with the model, and its entries would not
        // be synchronized over the protocol.
        bindableChildren.add("popups" to _popups)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap(FrameworkMarshallers.Int, RdPopupMenuModel)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PopupInteractionModel (")
        printer.indent {
            print("popups = "); _popups.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PopupInteractionModel   {
        // The clone gets a polymorphic deep copy of the map and is a new, unbound model.
        return PopupInteractionModel(
            _popups.deepClonePolymorphic()
        )
    }
}
