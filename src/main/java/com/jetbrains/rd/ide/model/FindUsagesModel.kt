/*
 * Groups the remote state for find-usages into one protocol extension. It holds a signal that
 * delivers RdHighlights values, a mutable map of RdFindUsagesSession objects keyed by Int, and an
 * optional property holding the usage grouping rule list. The companion registers marshallers for
 * the types that travel through these members. The init block adds each member under a fixed name
 * as a bindable child, so each binds with the extension. The internal no-argument constructor
 * builds the members with their serializers, and print and deepClone visit the same three members
 * in declaration order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class FindUsagesModel private constructor(
    private val _highlights: RdSignal<RdHighlights>,
    private val _sessions: RdMap<Int, RdFindUsagesSession>,
    private val _groupingRules: RdOptionalProperty<RdUsageGroupingRuleList>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers a marshaller for each type listed here, including the _Unknown variants of
         * RdUsageReferenceType and RdUsageBase.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdAddPerformOperationActionRequest)
            serializers.register(RdUsagePosition)
            serializers.register(RdUsageGroup)
            serializers.register(RdUsage)
            serializers.register(RdMergeableUsage)
            serializers.register(RdUsageGroupNavigationData)
            serializers.register(RdUsageList)
            serializers.register(RdUsageConstant)
            serializers.register(RdUsageKind.marshaller)
            serializers.register(RdLightUsage)
            serializers.register(RdHighlights)
            serializers.register(RdFindUsagesSession)
            serializers.register(RdUsageGroupingRuleList)
            serializers.register(RdUsageNavigationData)
            serializers.register(RdUsageConstantItem)
            serializers.register(RdUsageTargetList)
            serializers.register(RdUsageTarget)
            serializers.register(RdUsageTargetNavigationData)
            serializers.register(RdUsageGroupingRule)
            serializers.register(RdUsageReferenceType_Unknown)
            serializers.register(RdUsageBase_Unknown)
        }
        
        
        
        
        const val serializationHash = -5162925786444458578L
        
    }
    override val serializersOwner: ISerializersOwner get() = FindUsagesModel
    override val serializationHash: Long get() = FindUsagesModel.serializationHash
    
    //fields
    val highlights: ISignal<RdHighlights> get() = _highlights
    /**
     * Exposed as a mutable viewable map, so callers can add and remove sessions directly and
     * subscribe to those changes. Keys are written with FrameworkMarshallers.Int.
     */
    val sessions: IMutableViewableMap<Int, RdFindUsagesSession> get() = _sessions
    /**
     * An optional property can hold no value until one is set, so readers must handle the empty
     * state.
     */
    val groupingRules: IOptProperty<RdUsageGroupingRuleList> get() = _groupingRules
    //initializer
    init {
        // A member left out of this list would not be bound together with the extension.
        bindableChildren.add("highlights" to _highlights)
        bindableChildren.add("sessions" to _sessions)
        bindableChildren.add("groupingRules" to _groupingRules)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdSignal<RdHighlights>(RdHighlights),
        RdMap<Int, RdFindUsagesSession>(FrameworkMarshallers.Int, RdFindUsagesSession),
        RdOptionalProperty<RdUsageGroupingRuleList>(RdUsageGroupingRuleList)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each member on its own indented line, in declaration order.
        printer.println("FindUsagesModel (")
        printer.indent {
            print("highlights = "); _highlights.print(printer); println()
            print("sessions = "); _sessions.print(printer); println()
            print("groupingRules = "); _groupingRules.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FindUsagesModel   {
        // Each member is copied polymorphically and passed to the private constructor, so init
        // registers the copies as the clone's children.
        return FindUsagesModel(
            _highlights.deepClonePolymorphic(),
            _sessions.deepClonePolymorphic(),
            _groupingRules.deepClonePolymorphic()
        )
    }
}
