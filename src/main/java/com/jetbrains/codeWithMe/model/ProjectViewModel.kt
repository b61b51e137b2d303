/*
 * Holds the project view state shared over an rd protocol: a content model, a list of panes, a
 * nullable current-pane property and a nullable string activate signal. The private constructors
 * are used only through create, which registers the IdeRoot serializers, gives the model a
 * name-derived id and binds it under a lifetime. Binding reaches the four children because the
 * init block adds each one to bindableChildren. The companion also registers the serializers for
 * the model types this extension uses, and print and deepClone walk the children in the same
 * order.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class ProjectViewModel private constructor(
    val contentModel: RdContentModel,
    private val _panes: RdList<RdProjectViewPaneBase>,
    private val _currentPane: RdProperty<String?>,
    private val _activate: RdSignal<String?>
) : RdExtBase() {
    
    //initializer
    init {
        _currentPane.optimizeNested = true
    }
    
    init {
        // These entries are what identify and bind in create pass on to the children, and each
        // string is the name a child gets. The order matches print and deepClone.
        bindableChildren.add("contentModel" to contentModel)
        bindableChildren.add("panes" to _panes)
        bindableChildren.add("currentPane" to _currentPane)
        bindableChildren.add("activate" to _activate)
    }
    
    //fields
    val panes: IMutableViewableList<RdProjectViewPaneBase> get() = _panes
    val currentPane: IProperty<String?> get() = _currentPane
    val activate: ISignal<String?> get() = _activate
    
    override val serializersOwner: ISerializersOwner get() = ProjectViewModel
    /**
     * This must stay equal to the companion's serializationHash constant. Both are the same
     * literal, so changing one means changing the other.
     */
    override val serializationHash: Long get() = 7784723382361439643L
    
    //secondary constructor
    private constructor(): this(
        RdContentModel(),
        RdList<RdProjectViewPaneBase>(AbstractPolymorphic(RdProjectViewPaneBase.Companion)),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<String?>(__StringNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ProjectViewModel (")
        printer.indent {
            print("contentModel = "); contentModel.print(printer); println()
            print("panes = "); _panes.print(printer); println()
            print("currentPane = "); _currentPane.print(printer); println()
            print("activate = "); _activate.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ProjectViewModel  {
        // Each child is cloned on its own, so the copy is a new model built through the primary
        // constructor and is not yet identified or bound.
        return ProjectViewModel(
            contentModel.deepClonePolymorphic(),
            _panes.deepClonePolymorphic(),
            _currentPane.deepClonePolymorphic(),
            _activate.deepClonePolymorphic()
        )
    }
    
    companion object : ISerializersOwner {
        
        /**
         * Wraps the framework String marshaller so that null is a valid value. The currentPane
         * property and the activate signal both use it.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        
        /**
         * The list includes the _Unknown variant of the pane base next to the two concrete pane
         * types, RdProjectViewAsyncPane and RdProjectViewBePane.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(DocumentProjectProperties)
            serializers.register(RdProjectScope)
            serializers.register(RdProjectViewItemDescriptor)
            serializers.register(RdProjectViewItem)
            serializers.register(RdProjectViewNavigation)
            serializers.register(RdContentModel)
            serializers.register(RdProjectViewAsyncPane)
            serializers.register(RdProjectViewBePane)
            serializers.register(RdProjectViewPaneBase_Unknown)
        }
        
        const val serializationHash = 7784723382361439643L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun createModel(lifetime: Lifetime, protocol: IProtocol): ProjectViewModel  {
            // This only forwards to create. The suppression is needed because create is itself
            // marked deprecated.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.projectViewModel or revise the extension scope instead", ReplaceWith("protocol.projectViewModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): ProjectViewModel  {
            // The IdeRoot serializers go into the protocol's serializer set before the model is
            // built and bound.
            IdeRoot.register(protocol.serializers)
            
            return ProjectViewModel().apply {
                // The id comes from RdId.Null mixed with a fixed name, so it is the same on every
                // call for this protocol's identity. bind then attaches the model under the same
                // name for the given lifetime.
                identify(protocol.identity, RdId.Null.mix("ProjectViewModel"))
                bind(lifetime, protocol, "ProjectViewModel")
            }
        }
    }
}
