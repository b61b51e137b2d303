/*
 * Defines the debugger extension of the protocol as a bindable node that holds a reactive list of
 * debugger sessions and a call for starting a command. The companion registers the serializers for
 * every type these members carry. create builds an empty instance, gives it an id, then binds it
 * to a lifetime and a protocol. Both members are registered as bindable children in init, so
 * binding reaches them without further wiring. print and deepClone walk the same two fields
 * explicitly.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private: instances come from the no-argument secondary constructor
 * through create, or from deepClone.
 */
class CodeWithMeDebuggerModel private constructor(
    private val _sessions: RdList<CodeWithMeDebuggerSessionModel>,
    private val _startCommand: RdCall<StartCommandArg, StartCommandResult>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Adds each type the sessions and the call can carry to the serializer table, so their
         * values can be written and read when they cross the protocol.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(CodeWithMeSourcePositionModel)
            serializers.register(CodeWithMeSuspendContextModel)
            serializers.register(CodeWithMeExpressionModel)
            serializers.register(CodeWithMeEvaluateArg)
            serializers.register(CodeWithMeExecutionStackModel)
            serializers.register(CodeWithMeChildrenListLive)
            serializers.register(FullValueStartEvalCallResult)
            serializers.register(FullValueEvaluator)
            serializers.register(CodeWithMeValueModel)
            serializers.register(CodeWithMeValueGroupModel)
            serializers.register(CWMInlineDebuggerDataCallback)
            serializers.register(ConsoleViewContentTypeModel)
            serializers.register(CodeWithMeOutputMessage)
            serializers.register(BreakpointPresentationUpdatedArgs)
            serializers.register(ConsoleInfo)
            serializers.register(SessionTabInfo)
            serializers.register(AdditionalSessionTabs)
            serializers.register(AdditionalActions)
            serializers.register(CodeWithMeDebuggerSessionModel)
            serializers.register(CodeWithMeValuePropertiesModel)
            serializers.register(StopActionModel)
            serializers.register(CodeWithMeStackFrameModel)
            serializers.register(DebuggerWatchesInfo)
            serializers.register(BreakpointConditionInfo)
            serializers.register(InitialSessionData)
            serializers.register(StartCommandArg)
            serializers.register(StartCommandResult)
            serializers.register(ImmutableListChildrenWrapper)
            serializers.register(LiveProperties)
            serializers.register(GetExpressionInfoAtOffsetArg)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): CodeWithMeDebuggerModel  {
            // The suppression is needed because create is itself marked deprecated; this method
            // only forwards to it.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.codeWithMeDebuggerModel or revise the extension scope instead", ReplaceWith("protocol.codeWithMeDebuggerModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): CodeWithMeDebuggerModel  {
            // The IdeRoot serializers are registered first, so types from that model are known
            // before this extension is bound.
            IdeRoot.register(protocol.serializers)
            
            return CodeWithMeDebuggerModel().apply {
                // The id is mixed from the null id and a fixed name only, so every call derives
                // the same id for this extension.
                identify(protocol.identity, RdId.Null.mix("CodeWithMeDebuggerModel"))
                // identify has to run before bind, since binding uses the id assigned on the line
                // above.
                bind(lifetime, protocol, "CodeWithMeDebuggerModel")
            }
        }
        
        
        const val serializationHash = 2923736443930894351L
        
    }
    /**
     * The companion serves as the serializer owner, so the base class can reach the registrations
     * in registerSerializersCore through it.
     */
    override val serializersOwner: ISerializersOwner get() = CodeWithMeDebuggerModel
    override val serializationHash: Long get() = CodeWithMeDebuggerModel.serializationHash
    
    //fields
    val sessions: IMutableViewableList<CodeWithMeDebuggerSessionModel> get() = _sessions
    val startCommand: RdCall<StartCommandArg, StartCommandResult> get() = _startCommand
    //initializer
    init {
        // A field left out of bindableChildren would not be identified or bound along with the
        // model, and so would not reach the protocol.
        bindableChildren.add("sessions" to _sessions)
        bindableChildren.add("startCommand" to _startCommand)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdList(CodeWithMeDebuggerSessionModel),
        RdCall(StartCommandArg, StartCommandResult)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeDebuggerModel (")
        printer.indent {
            print("sessions = "); _sessions.print(printer); println()
            print("startCommand = "); _startCommand.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeDebuggerModel   {
        // Each child is cloned polymorphically into a fresh instance built through the primary
        // constructor; the clone is neither identified nor bound here.
        return CodeWithMeDebuggerModel(
            _sessions.deepClonePolymorphic(),
            _startCommand.deepClonePolymorphic()
        )
    }
}
