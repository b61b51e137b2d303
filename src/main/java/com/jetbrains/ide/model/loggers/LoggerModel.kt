/*
 * Holds a protocol extension with one async signal of LogEntry messages and two optional
 * properties: a test log directory string and a list of trace category strings. The companion
 * registers the LogEntry and LogEntryType marshallers. create registers IdeRoot's serializers,
 * then identifies the model from the protocol identity and the fixed name "LoggerModel", then
 * binds it under that name. The init blocks configure the three children and add them to
 * bindableChildren at construction, so they are already attached when create binds the parent.
 * print and deepClone visit the same three children in the same order.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class LoggerModel private constructor(
    private val _message: RdSignal<LogEntry>,
    private val _testLogDir: RdOptionalProperty<String>,
    private val _traceCategories: RdOptionalProperty<List<String>>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers marshallers for the value types the children carry: LogEntry for the message
         * signal and LogEntryType's marshaller.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(LogEntry)
            serializers.register(LogEntryType.marshaller)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @Suppress("DEPRECATION")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): LoggerModel  {
            // Forwards to create with the same arguments, so both entry points build, identify and
            // bind a model in the same way.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.loggerModel or revise the extension scope instead", ReplaceWith("protocol.loggerModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): LoggerModel  {
            // Runs before the model is bound, so IdeRoot's types are registered on the protocol's
            // serializers first.
            IdeRoot.register(protocol.serializers)
            
            return LoggerModel().apply {
                // The id depends on the protocol identity and the fixed string only, so renaming
                // that string changes the model's id.
                identify(protocol.identity, RdId.Null.mix("LoggerModel"))
                // Binding ties the model and its registered children to the given lifetime.
                bind(lifetime, protocol, "LoggerModel")
            }
        }
        
        /**
         * Marshaller for List<String> used by traceCategories, built once and shared by every
         * instance.
         */
        private val __StringListSerializer = FrameworkMarshallers.String.list()
        
        /**
         * Returned by the instance serializationHash property below.
         */
        const val serializationHash = 7321528154278941766L
        
    }
    /**
     * Points back to the companion, so registerSerializersCore above supplies this extension's
     * marshallers.
     */
    override val serializersOwner: ISerializersOwner get() = LoggerModel
    override val serializationHash: Long get() = LoggerModel.serializationHash
    
    //fields
    val message: IAsyncSignal<LogEntry> get() = _message
    /**
     * Exposed only through the optional-property interface, so callers never see the concrete
     * RdOptionalProperty.
     */
    val testLogDir: IOptProperty<String> get() = _testLogDir
    val traceCategories: IOptProperty<List<String>> get() = _traceCategories
    //initializer
    init {
        _testLogDir.optimizeNested = true
        _traceCategories.optimizeNested = true
        // The signal is marked async, which matches its public type IAsyncSignal.
        _message.async = true
    }
    
    init {
        // The string keys name each child. The same three children appear, in the same order, in
        // print and deepClone.
        bindableChildren.add("message" to _message)
        bindableChildren.add("testLogDir" to _testLogDir)
        bindableChildren.add("traceCategories" to _traceCategories)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdSignal(LogEntry),
        RdOptionalProperty(FrameworkMarshallers.String),
        RdOptionalProperty(__StringListSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints each child on its own indented line between "LoggerModel (" and ")".
        printer.println("LoggerModel (")
        printer.indent {
            print("message = "); _message.print(printer); println()
            print("testLogDir = "); _testLogDir.print(printer); println()
            print("traceCategories = "); _traceCategories.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LoggerModel   {
        // Copies each child and passes the copies to the primary constructor. Because identify and
        // bind are not called here, the clone is never bound.
        return LoggerModel(
            _message.deepClonePolymorphic(),
            _testLogDir.deepClonePolymorphic(),
            _traceCategories.deepClonePolymorphic()
        )
    }
}
