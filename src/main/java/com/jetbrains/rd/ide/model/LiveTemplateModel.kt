/*
 * Declares an rd protocol extension with a reactive list of interactive template models and a call
 * that takes a snapshot and answers with lookup results. The companion registers marshallers for
 * the model types the extension exchanges and supplies the hash reported as serializationHash.
 * Both members are added to bindableChildren at construction, so they are bound together with the
 * extension. The internal no-arg constructor builds them with their marshallers, and deepClone
 * rebuilds the extension from cloned children.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter

class LiveTemplateModel private constructor(
    private val _templates: RdList<LiveTemplateInteractiveModel>,
    private val _requestLookupItems: RdCall<LiveTemplateSnapshotModel, LiveTemplateLookupModel>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * TemplateTerminationType and TemplateHint are registered through their marshaller
         * members. Every other type is registered through its companion.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(LiveTemplateMacroModel)
            serializers.register(LiveTemplateVariableModel)
            serializers.register(LiveTemplateInitialDataModel)
            serializers.register(LiveTemplateInteractiveModel)
            serializers.register(LiveTemplateSnapshotModel)
            serializers.register(LiveTemplateLookupModel)
            serializers.register(TemplateTerminationType.marshaller)
            serializers.register(TemplateHint.marshaller)
            serializers.register(LiveTemplateVariableRangeModel)
            serializers.register(LiveTemplateVariableDependentRangeModel)
            serializers.register(RdLiveTemplateMacroArg)
            serializers.register(LiveTemplateLookupItemModel)
        }
        
        
        
        const val serializationHash = 8298668417731518167L
        
    }
    override val serializersOwner: ISerializersOwner get() = LiveTemplateModel
    override val serializationHash: Long get() = LiveTemplateModel.serializationHash
    //fields
    val templates: IMutableViewableList<LiveTemplateInteractiveModel> get() = _templates
    val requestLookupItems: RdCall<LiveTemplateSnapshotModel, LiveTemplateLookupModel> get() = _requestLookupItems
    //initializer
    init {
        // The string keys name the children, and the order of these adds sets their order in
        // bindableChildren.
        bindableChildren.add("templates" to _templates)
        bindableChildren.add("requestLookupItems" to _requestLookupItems)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdList<LiveTemplateInteractiveModel>(LiveTemplateInteractiveModel),
        RdCall<LiveTemplateSnapshotModel, LiveTemplateLookupModel>(LiveTemplateSnapshotModel, LiveTemplateLookupModel)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LiveTemplateModel (")
        printer.indent {
            print("templates = "); _templates.print(printer); println()
            print("requestLookupItems = "); _requestLookupItems.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LiveTemplateModel   {
        // Rebuilds the extension through the private constructor from the deepClonePolymorphic
        // results of both children, in the constructor's argument order.
        return LiveTemplateModel(
            _templates.deepClonePolymorphic(),
            _requestLookupItems.deepClonePolymorphic()
        )
    }
}
