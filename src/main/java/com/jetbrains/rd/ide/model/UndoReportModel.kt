/*
 * Provides a protocol extension that carries a single signal of UndoReport values. create
 * registers the root serializers first, then builds the model through the private no-argument
 * constructor. It then gives the model an id mixed from its fixed name and binds it under that
 * name to the lifetime and protocol. The signal is added as a bindable child in init, so binding
 * the model also binds the signal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class UndoReportModel private constructor(
    private val _undoReport: RdSignal<UndoReport>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            // Both marshallers must be registered before the signal can read or write reports,
            // because a report includes a ReportKind.
            serializers.register(UndoReport)
            serializers.register(ReportKind.marshaller)
        }
        
        const val serializationHash = -7208803465317497289L
        
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): UndoReportModel  {
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.undoReportModel or revise the extension scope instead", ReplaceWith("protocol.undoReportModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): UndoReportModel  {
            IdeRoot.register(protocol.serializers)
            
            return UndoReportModel().apply {
                // The id is derived only from the null id and a constant name, so every call
                // computes the same id.
                identify(protocol.identity, RdId.Null.mix("UndoReportModel"))
                bind(lifetime, protocol, "UndoReportModel")
            }
        }
        
        
    }
    /**
     * The base class reads serializer registration and the model hash through these overrides,
     * which point it to the companion.
     */
    override val serializersOwner: ISerializersOwner get() = UndoReportModel
    override val serializationHash: Long get() = UndoReportModel.serializationHash
    
    //fields
    val undoReport: ISignal<UndoReport> get() = _undoReport
    //initializer
    init {
        // Without this entry the signal would not be bound along with the model and could not send
        // or receive.
        bindableChildren.add("undoReport" to _undoReport)
    }
    
    //secondary constructor
    private constructor() : this(
        RdSignal<UndoReport>(UndoReport)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("UndoReportModel (")
        printer.indent {
            print("undoReport = "); _undoReport.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): UndoReportModel   {
        // The clone gets a deep copy of the signal and is returned unbound.
        return UndoReportModel(_undoReport.deepClonePolymorphic())
    }
}
