/*
 * Exposes a protocol-bound map from string widget ids to widget models for the status bar. The
 * companion registers marshallers for the widget and presentation types the map can carry. The
 * create method registers the IdeRoot serializers, derives the model's id from a fixed name, and
 * binds the model to the protocol for a lifetime. The init block adds the map to bindableChildren,
 * so binding the model also binds the map.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.ReplaceWith

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EXPECTED_DECLARATION_WITH_BODY","UNCHECKED_CAST")
class StatusBarModel private constructor(
    private val _id2Widgets: RdMap<String, WidgetModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Any concrete WidgetModel or WidgetPresentationModel type placed in id2Widgets needs a
         * marshaller registered here, or the polymorphic value serializer cannot find it.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(CustomWidgetModel)
            serializers.register(PredefinedWidgetModel)
            serializers.register(IconWidgetPresentationModel)
            serializers.register(TextWidgetPresentationModel)
            serializers.register(MultipleTextValuesWidgetPresentationModel)
            serializers.register(WidgetModel_Unknown)
            serializers.register(WidgetPresentationModel_Unknown)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): StatusBarModel  {
            // This only delegates to create, so both entry points produce the same identified and
            // bound model.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.statusBarModel or revise the extension scope instead", ReplaceWith("protocol.statusBarModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): StatusBarModel  {
            // The IdeRoot serializers are registered before binding, so polymorphic values can be
            // resolved once the map starts syncing.
            IdeRoot.register(protocol.serializers)
            
            return StatusBarModel().apply {
                // Mixing the fixed name into RdId.Null gives both peers the same id without
                // exchanging it. The call to identify has to come before bind.
                identify(protocol.identity, RdId.Null.mix("StatusBarModel"))
                bind(lifetime, protocol, "StatusBarModel")
            }
        }
        
        
        const val serializationHash = 524778257698232894L
        
    }
    override val serializersOwner: ISerializersOwner get() = StatusBarModel
    override val serializationHash: Long get() = StatusBarModel.serializationHash
    
    //fields
    val id2Widgets: IMutableViewableMap<String, WidgetModel> get() = _id2Widgets
    //initializer
    init {
        // This registration is what makes bind reach the map; a map left out of bindableChildren
        // would stay unbound.
        bindableChildren.add("id2Widgets" to _id2Widgets)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap<String, WidgetModel>(FrameworkMarshallers.String, AbstractPolymorphic(WidgetModel))
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("StatusBarModel (")
        printer.indent {
            print("id2Widgets = "); _id2Widgets.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): StatusBarModel   {
        // This builds a new model holding a polymorphic deep copy of the map. The copy has not
        // been identified or bound.
        return StatusBarModel(
            _id2Widgets.deepClonePolymorphic()
        )
    }
}
