/*
 * Defines a protocol extension that groups the diagram channels shared between two sides. It holds
 * string and record signals for show, open, diff, scope, coupling and edge-usage messages, one
 * request-response call for saving a project diagram, a boolean coupling flag and a string-keyed
 * map of diagram models. The companion registers the marshallers for the records these channels
 * and their nested values use. Each child is registered under a name for binding, and print and
 * deepClone walk the same twelve children in constructor order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private, so instances come only from the no-argument constructor or
 * deepClone, and both supply all twelve children positionally in the order listed here.
 */
class DiagramsModel private constructor(
    private val _showProjectDiagram: RdSignal<String>,
    private val _showTypeDiagram: RdSignal<String>,
    private val _architectureDiagramDiff: RdSignal<RdDiagramModelDiff>,
    private val _edgeChange: RdSignal<RdEdgeChangesForProject>,
    private val _scopeChanged: RdSignal<RdScopeInfo>,
    private val _findEdgeUsages: RdSignal<RdFindEdgeUsages>,
    private val _calculateCoupling: RdSignal<RdCalculateCoupling>,
    private val _saveProjectDiagram: RdCall<RdSaveDiagramInfo, Unit>,
    private val _openProjectDiagram: RdSignal<String>,
    private val _includeTransitive: RdSignal<RdIncludeTransitive>,
    private val _calcCoupling: RdProperty<Boolean>,
    private val _diagramsMap: RdMap<String, RdDiagramModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers a marshaller for each record and enum the channels can carry, including the
         * node, edge and diagram types nested inside map values and diffs. A new polymorphic
         * subtype added to the model needs its own register call here, next to the _Unknown
         * entries for its base.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdDiagramElement)
            serializers.register(RdDiagramNamedNode)
            serializers.register(RdDiagramNode)
            // The enum is registered through its separate marshaller object rather than through
            // its companion, unlike every other entry.
            serializers.register(RdDiffKind.marshaller)
            serializers.register(RdDiagramDiffNode)
            serializers.register(RdDiagramDiffEdge)
            serializers.register(RdDiagramEdge)
            serializers.register(RdDiagramGroupNode)
            serializers.register(RdTypeDiagramModel)
            serializers.register(RdProjectDiagramModel)
            serializers.register(RdDiagramModelDiff)
            serializers.register(RdEdgeChangesForProject)
            serializers.register(RdScopeInfo)
            serializers.register(RdIncludeTransitive)
            serializers.register(RdCalculateCoupling)
            serializers.register(RdFindEdgeUsages)
            serializers.register(RdSaveDiagramInfo)
            serializers.register(RdDiagramNodeBase_Unknown)
            serializers.register(RdDiagramEdgeBase_Unknown)
            serializers.register(RdDiagramModel_Unknown)
        }
        
        
        /**
         * Returned by the serializationHash override below, so every instance reports this one
         * compile-time constant.
         */
        const val serializationHash = 8399309736486661675L
        
    }
    override val serializersOwner: ISerializersOwner get() = DiagramsModel
    override val serializationHash: Long get() = DiagramsModel.serializationHash
    
    //fields
    val showProjectDiagram: ISignal<String> get() = _showProjectDiagram
    val showTypeDiagram: ISignal<String> get() = _showTypeDiagram
    val architectureDiagramDiff: ISignal<RdDiagramModelDiff> get() = _architectureDiagramDiff
    val edgeChange: ISignal<RdEdgeChangesForProject> get() = _edgeChange
    val scopeChanged: ISignal<RdScopeInfo> get() = _scopeChanged
    val findEdgeUsages: ISignal<RdFindEdgeUsages> get() = _findEdgeUsages
    val calculateCoupling: ISignal<RdCalculateCoupling> get() = _calculateCoupling
    /**
     * Unlike the signals, the call is exposed as the concrete RdCall, which gives callers its
     * request and response API. Its response marshaller is Void, so a completed call yields Unit.
     */
    val saveProjectDiagram: RdCall<RdSaveDiagramInfo, Unit> get() = _saveProjectDiagram
    val openProjectDiagram: ISignal<String> get() = _openProjectDiagram
    val includeTransitive: ISignal<RdIncludeTransitive> get() = _includeTransitive
    /**
     * Starts as false when built by the no-argument constructor.
     */
    val calcCoupling: IProperty<Boolean> get() = _calcCoupling
    /**
     * Values go through AbstractPolymorphic(RdDiagramModel), so any registered RdDiagramModel
     * subtype can be stored under a string key.
     */
    val diagramsMap: IMutableViewableMap<String, RdDiagramModel> get() = _diagramsMap
    //initializer
    init {
        // Kotlin runs init blocks in declaration order, so this block sets both flags before the
        // next block registers any child for binding. Only the property and the map get the flag.
        _calcCoupling.optimizeNested = true
        _diagramsMap.optimizeNested = true
    }
    
    init {
        // Pairs each child with its field name for binding. When adding a child, keep these
        // strings in step with the field list.
        bindableChildren.add("showProjectDiagram" to _showProjectDiagram)
        bindableChildren.add("showTypeDiagram" to _showTypeDiagram)
        bindableChildren.add("architectureDiagramDiff" to _architectureDiagramDiff)
        bindableChildren.add("edgeChange" to _edgeChange)
        bindableChildren.add("scopeChanged" to _scopeChanged)
        bindableChildren.add("findEdgeUsages" to _findEdgeUsages)
        bindableChildren.add("calculateCoupling" to _calculateCoupling)
        bindableChildren.add("saveProjectDiagram" to _saveProjectDiagram)
        bindableChildren.add("openProjectDiagram" to _openProjectDiagram)
        bindableChildren.add("includeTransitive" to _includeTransitive)
        bindableChildren.add("calcCoupling" to _calcCoupling)
        bindableChildren.add("diagramsMap" to _diagramsMap)
    }
    
    /**
     * Builds a fresh model with one marshaller per child: FrameworkMarshallers for strings,
     * booleans and Void, and each record's companion for the record signals. The arguments are
     * positional, so their order must match the primary constructor.
     */
    constructor() : this(
        RdSignal<String>(FrameworkMarshallers.String),
        RdSignal<String>(FrameworkMarshallers.String),
        RdSignal<RdDiagramModelDiff>(RdDiagramModelDiff),
        RdSignal<RdEdgeChangesForProject>(RdEdgeChangesForProject),
        RdSignal<RdScopeInfo>(RdScopeInfo),
        RdSignal<RdFindEdgeUsages>(RdFindEdgeUsages),
        RdSignal<RdCalculateCoupling>(RdCalculateCoupling),
        RdCall<RdSaveDiagramInfo, Unit>(RdSaveDiagramInfo, FrameworkMarshallers.Void),
        RdSignal<String>(FrameworkMarshallers.String),
        RdSignal<RdIncludeTransitive>(RdIncludeTransitive),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdMap<String, RdDiagramModel>(FrameworkMarshallers.String, AbstractPolymorphic(RdDiagramModel))
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the model name, then each child on its own indented line as "name = value", and
        // closes with a parenthesis.
        printer.println("DiagramsModel (")
        printer.indent {
            print("showProjectDiagram = "); _showProjectDiagram.print(printer); println()
            print("showTypeDiagram = "); _showTypeDiagram.print(printer); println()
            print("architectureDiagramDiff = "); _architectureDiagramDiff.print(printer); println()
            print("edgeChange = "); _edgeChange.print(printer); println()
            print("scopeChanged = "); _scopeChanged.print(printer); println()
            print("findEdgeUsages = "); _findEdgeUsages.print(printer); println()
            print("calculateCoupling = "); _calculateCoupling.print(printer); println()
            print("saveProjectDiagram = "); _saveProjectDiagram.print(printer); println()
            print("openProjectDiagram = "); _openProjectDiagram.print(printer); println()
            print("includeTransitive = "); _includeTransitive.print(printer); println()
            print("calcCoupling = "); _calcCoupling.print(printer); println()
            print("diagramsMap = "); _diagramsMap.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DiagramsModel   {
        // Clones each child with deepClonePolymorphic and rebuilds the model through the private
        // constructor in the same positional order. Swapping two children of the same type, such
        // as the three String signals, would still compile but would mix up the channels.
        return DiagramsModel(
            _showProjectDiagram.deepClonePolymorphic(),
            _showTypeDiagram.deepClonePolymorphic(),
            _architectureDiagramDiff.deepClonePolymorphic(),
            _edgeChange.deepClonePolymorphic(),
            _scopeChanged.deepClonePolymorphic(),
            _findEdgeUsages.deepClonePolymorphic(),
            _calculateCoupling.deepClonePolymorphic(),
            _saveProjectDiagram.deepClonePolymorphic(),
            _openProjectDiagram.deepClonePolymorphic(),
            _includeTransitive.deepClonePolymorphic(),
            _calcCoupling.deepClonePolymorphic(),
            _diagramsMap.deepClonePolymorphic()
        )
    }
}
