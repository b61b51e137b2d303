/*
 * An rd protocol extension that carries code completion state between the two ends of a connection
 * through two reactive members. One is a signal that pushes auto-popup results; the other is a
 * property holding the current completion session tuple, or null when none is set. Before any
 * value crosses the wire, the companion fills the serializer registry for every completion type
 * the model exchanges, and it supplies the fixed hash reported by the serializationHash override.
 * The two init blocks run in order: the first marks the session property async, then both members
 * are registered as bindable children under fixed names.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class CompletionModel private constructor(
    private val _autoPopupResult: RdSignal<AutoPopupResult>,
    private val _completionSession: RdProperty<CompletionTuple?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Enums are registered through their marshaller property and the other types through their
         * companion objects, so any of these types can be read or written polymorphically once
         * this has run.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(CompletionMode.marshaller)
            serializers.register(CompletionParameters)
            serializers.register(CompletionItemType.marshaller)
            serializers.register(CompletionPresentationPart)
            serializers.register(CompletionPresentationModel)
            serializers.register(CompletionItem)
            serializers.register(CompletionList)
            serializers.register(CompleteData)
            serializers.register(ItemsToUpdate)
            serializers.register(ToUpdate)
            serializers.register(SummaryInfoItem)
            serializers.register(LookupSummaryInfo)
            serializers.register(FocusBehaviour.marshaller)
            serializers.register(CompletionSessionModel)
            serializers.register(CompletionTuple)
            serializers.register(AutoPopupResult)
            serializers.register(ScoringHint.marshaller)
            serializers.register(AdvancedPresentation)
            serializers.register(SessionState.marshaller)
        }
        
        
        const val serializationHash = -3824877054340895729L
        
        /**
         * Wraps the CompletionTuple serializer so it accepts null; the no-argument constructor
         * uses it to start the session property at null.
         */
        @Suppress("UNCHECKED_CAST")
        private val __CompletionTupleNullableSerializer = CompletionTuple.nullable()
    }
    override val serializersOwner: ISerializersOwner get() = CompletionModel
    override val serializationHash: Long get() = CompletionModel.serializationHash
    
    //fields
    val autoPopupResult: ISignal<AutoPopupResult> get() = _autoPopupResult
    val completionSession: IProperty<CompletionTuple?> get() = _completionSession
    //initializer
    init {
        // Sets only the session property to async in the rd sense; the signal keeps its default.
        _completionSession.async = true
    }
    
    init {
        // The strings are the names the children are bound under, so renaming one changes how the
        // member is addressed when the model binds.
        bindableChildren.add("autoPopupResult" to _autoPopupResult)
        bindableChildren.add("completionSession" to _completionSession)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdSignal<AutoPopupResult>(AutoPopupResult),
        RdProperty<CompletionTuple?>(null, __CompletionTupleNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // For example, the output is a "CompletionModel (" line, indented "autoPopupResult = …"
        // and "completionSession = …" lines, and a closing ")".
        printer.println("CompletionModel (")
        printer.indent {
            print("autoPopupResult = "); _autoPopupResult.print(printer); println()
            print("completionSession = "); _completionSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionModel   {
        // Builds a new model from polymorphic deep clones of both members, so the copy shares no
        // reactive objects with this one.
        return CompletionModel(
            _autoPopupResult.deepClonePolymorphic(),
            _completionSession.deepClonePolymorphic()
        )
    }
}
