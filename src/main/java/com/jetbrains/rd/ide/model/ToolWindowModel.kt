/*
 * Holds tool window state shared over an rd protocol. That state is a nullable active tool window
 * property, a string-keyed map of available tool windows and a string-keyed map of active tool
 * windows per client. The companion registers serializers for the types these members carry and
 * supplies the hash that RdExtBase reads through serializationHash. Each member is added to
 * bindableChildren under a name, so the extension's binding reaches it. Printing and deepClone
 * walk the same three members in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class ToolWindowModel private constructor(
    private val _active: RdProperty<RdActiveToolWindow?>,
    private val _availableToolWindows: RdMap<String, BeIdeaToolWindow>,
    private val _activeClients: RdMap<String, RdActiveToolWindow>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdToolWindowAccessLevel.marshaller)
            serializers.register(BeIdeaToolWindow)
            serializers.register(RdContentTabName)
            serializers.register(RdActiveToolWindow)
        }
        
        
        /**
         * Wraps the RdActiveToolWindow serializer so the active property can hold null, which is
         * its starting value in the secondary constructor.
         */
        private val __RdActiveToolWindowNullableSerializer: ISerializer<RdActiveToolWindow?> = RdActiveToolWindow.nullable()
        
        const val serializationHash = -8955168258227556630L
        
    }
    override val serializersOwner: ISerializersOwner get() = ToolWindowModel
    override val serializationHash: Long get() = ToolWindowModel.serializationHash
    
    //fields
    val active: IProperty<RdActiveToolWindow?> get() = _active
    val availableToolWindows: IMutableViewableMap<String, BeIdeaToolWindow> get() = _availableToolWindows
    val activeClients: IMutableViewableMap<String, RdActiveToolWindow> get() = _activeClients
    //initializer
    init {
        // optimizeNested is set on the two members holding RdActiveToolWindow values only;
        // availableToolWindows keeps its default.
        _active.optimizeNested = true
        _activeClients.optimizeNested = true
    }
    
    init {
        // Each child is registered under a string name matching its public property name.
        bindableChildren.add("active" to _active)
        bindableChildren.add("availableToolWindows" to _availableToolWindows)
        bindableChildren.add("activeClients" to _activeClients)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdProperty<RdActiveToolWindow?>(null, __RdActiveToolWindowNullableSerializer),
        RdMap<String, BeIdeaToolWindow>(FrameworkMarshallers.String, BeIdeaToolWindow),
        RdMap<String, RdActiveToolWindow>(FrameworkMarshallers.String, RdActiveToolWindow)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ToolWindowModel (")
        printer.indent {
            print("active = "); _active.print(printer); println()
            print("availableToolWindows = "); _availableToolWindows.print(printer); println()
            print("activeClients = "); _activeClients.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ToolWindowModel   {
        // The clone goes through the private constructor with deep copies of each member, so it
        // shares no reactive member with this instance.
        return ToolWindowModel(
            _active.deepClonePolymorphic(),
            _availableToolWindows.deepClonePolymorphic(),
            _activeClients.deepClonePolymorphic()
        )
    }
}
