/*
 * Defines an rd protocol extension for diagnostics: a nullable server status property and three
 * remote calls that take no argument, two of which return nothing while getLog returns nullable
 * log data. create registers IdeRoot's serializers, gives the model an id mixed from its fixed
 * name, and then binds it to the protocol under that same name. The init blocks mark getLog async
 * and list all four members as bindable children, so binding the model reaches each of them.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class CodeWithMeDiagnosticsModel private constructor(
    private val _serverStatus: RdProperty<ServerStatus?>,
    private val _pingViaUiThread: RdCall<Unit, Unit>,
    private val _pingDirect: RdCall<Unit, Unit>,
    private val _getLog: RdCall<Unit, LogFileData?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers the two marshallers that the status property and the log call encode with, so
         * values of those types can be written and read.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(LogFileData)
            serializers.register(ServerStatus)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMeDiagnosticsModel  {
            // Only forwards to create, so both entry points give the same identity and binding.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.codeWithMeDiagnosticsModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMeDiagnosticsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMeDiagnosticsModel  {
            // IdeRoot's serializers go into the protocol's registry before this model is
            // identified and bound.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMeDiagnosticsModel().apply {
                // The identity must be set before bind is called; it is derived only from the
                // fixed name, so every computation from that string gives the same id.
                identify(protocol.identity, RdId.Null.mix("CodeWithMeDiagnosticsModel"))
                bind(lifetime, protocol, "CodeWithMeDiagnosticsModel")
            }
        }
        
        /**
         * Nullable wrappers let null cross the wire, which fits the null initial status and a log
         * call that may return no data.
         */
        private val __ServerStatusNullableSerializer =  ServerStatus.nullable()
        private val __LogFileDataNullableSerializer =  LogFileData.nullable()
        
        /**
         * This constant is what the serializationHash override returns; because it is const, it
         * can be read without an instance.
         */
        const val serializationHash = -3953163574081444892L
        
    }
    override val serializersOwner: ISerializersOwner get() = CodeWithMeDiagnosticsModel
    override val serializationHash: Long get() = CodeWithMeDiagnosticsModel.serializationHash
    
    //fields
    val serverStatus: IProperty<ServerStatus?> get() = _serverStatus
    val pingViaUiThread: RdCall<Unit, Unit> get() = _pingViaUiThread
    val pingDirect: RdCall<Unit, Unit> get() = _pingDirect
    val getLog: RdCall<Unit, LogFileData?> get() = _getLog
    //initializer
    init {
        // Only getLog is flagged async; the two ping calls keep their default setting. This init
        // block also runs for clones made by deepClone.
        _getLog.async = true
    }
    
    init {
        // Each entry pairs a name with its rd entity, and bind works through this list. A member
        // left out of it would stay unbound.
        bindableChildren.add("serverStatus" to _serverStatus)
        bindableChildren.add("pingViaUiThread" to _pingViaUiThread)
        bindableChildren.add("pingDirect" to _pingDirect)
        bindableChildren.add("getLog" to _getLog)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdProperty<ServerStatus?>(null, __ServerStatusNullableSerializer),
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void),
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void),
        RdCall<Unit, LogFileData?>(FrameworkMarshallers.Void, __LogFileDataNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeDiagnosticsModel (")
        printer.indent {
            // Each child prints on its own indented line between the opening and closing
            // parentheses.
            print("serverStatus = "); _serverStatus.print(printer); println()
            print("pingViaUiThread = "); _pingViaUiThread.print(printer); println()
            print("pingDirect = "); _pingDirect.print(printer); println()
            print("getLog = "); _getLog.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeDiagnosticsModel   {
        // Passes a clone of each child to the primary constructor in its declared order. The clone
        // therefore also runs both init blocks.
        return CodeWithMeDiagnosticsModel(
            _serverStatus.deepClonePolymorphic(),
            _pingViaUiThread.deepClonePolymorphic(),
            _pingDirect.deepClonePolymorphic(),
            _getLog.deepClonePolymorphic()
        )
    }
}
