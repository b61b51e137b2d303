/*
 * Groups three remote endpoints for console filtering into one protocol extension. The first is an
 * asynchronous call that takes an ApplyFilterContext and returns a list of highlighter models, and
 * the other two are signals carrying navigation requests and SimpleConsole values. The companion
 * registers the serializers for the types these endpoints exchange and holds the hash returned as
 * this extension's serializationHash. The init block adds each endpoint to the bindable children
 * under a fixed name, so each is bound along with the extension. The internal no-argument
 * constructor builds the endpoints with their serializers.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class FilterProviderModel private constructor(
    private val _applyFilter: RdCall<ApplyFilterContext, List<FilterHighlighterModelBase>>,
    private val _navigate: RdSignal<FilterNavigationContext>,
    private val _showConsole: RdSignal<SimpleConsole>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers a marshaller for each type listed here, including the _Unknown variants of the
         * two base types FilterHighlighterModelBase and FilterHyperlinkModelBase.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(FilterHyperlinkModel)
            serializers.register(FilterFileHyperlinkModel)
            serializers.register(FilterHighlighterModel)
            serializers.register(FilterKind.marshaller)
            serializers.register(FilterNavigationContext)
            serializers.register(ApplyFilterContext)
            serializers.register(SimpleConsole)
            serializers.register(FilterHighlighterModelBase_Unknown)
            serializers.register(FilterHyperlinkModelBase_Unknown)
        }
        
        
        /**
         * Writes each list element polymorphically, so the applyFilter result can hold any
         * registered subtype of FilterHighlighterModelBase rather than one concrete class.
         */
        private val __FilterHighlighterModelBaseListSerializer = AbstractPolymorphic(FilterHighlighterModelBase).list()
        
        const val serializationHash = -7980883656458177990L
        
    }
    override val serializersOwner: ISerializersOwner get() = FilterProviderModel
    override val serializationHash: Long get() = FilterProviderModel.serializationHash
    
    //fields
    val applyFilter: RdCall<ApplyFilterContext, List<FilterHighlighterModelBase>> get() = _applyFilter
    val navigate: ISignal<FilterNavigationContext> get() = _navigate
    val showConsole: ISignal<SimpleConsole> get() = _showConsole
    //initializer
    init {
        // The flag is set in init, before the children are registered below.
        _applyFilter.async = true
        // An endpoint left out of this list would not be bound together with the extension.
        bindableChildren.add("applyFilter" to _applyFilter)
        bindableChildren.add("navigate" to _navigate)
        bindableChildren.add("showConsole" to _showConsole)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdCall<ApplyFilterContext, List<FilterHighlighterModelBase>>(ApplyFilterContext, __FilterHighlighterModelBaseListSerializer),
        RdSignal<FilterNavigationContext>(FilterNavigationContext),
        RdSignal<SimpleConsole>(SimpleConsole)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FilterProviderModel (")
        printer.indent {
            print("applyFilter = "); _applyFilter.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
            print("showConsole = "); _showConsole.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FilterProviderModel   {
        // Passes polymorphic copies of each endpoint to the private constructor, so init runs
        // again and registers the copies as children of the clone.
        return FilterProviderModel(
            _applyFilter.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic(),
            _showConsole.deepClonePolymorphic()
        )
    }
}
