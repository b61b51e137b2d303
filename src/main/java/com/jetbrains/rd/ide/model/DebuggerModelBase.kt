/*
 * Declares the debugger protocol extension: an rd extension with no fields of its own whose
 * companion registers the marshallers for the debugger action, value, frame and session types,
 * including the _Unknown fallbacks. create registers the IdeRoot serializers, then builds an
 * instance, gives it an id derived from its name and binds it to the protocol under a lifetime;
 * the protocol.debuggerModelBase extension property calls the same create.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class DebuggerModelBase private constructor(
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Registers the _Unknown fallback classes alongside the known ones;
         * DebuggerSessionModelBase builds such a fallback when it reads an instance whose type id
         * it does not recognize.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(SourcePositionBase)
            serializers.register(ResumeActionModel)
            serializers.register(PauseActionModel)
            serializers.register(StepIntoActionModel)
            serializers.register(StepOverActionModel)
            serializers.register(StepOutActionModel)
            serializers.register(RunToPositionActionModel)
            serializers.register(RunToMethodActionModel)
            serializers.register(ColoredTextContainerModel)
            serializers.register(ValuePresentationPartKind.marshaller)
            serializers.register(ValuePresentationPart)
            serializers.register(ComputeChildrenEmptyArg)
            serializers.register(ComputeObjectPropertiesEmptyArg)
            serializers.register(ValueGroupModelBase)
            serializers.register(ComputeFramesArg)
            serializers.register(SourcePositionBase_Unknown)
            serializers.register(DebuggerActionModelBase_Unknown)
            serializers.register(ValuePropertiesModelBase_Unknown)
            serializers.register(EvaluateArgBase_Unknown)
            serializers.register(ComputeChildrenArgBase_Unknown)
            serializers.register(ComputeObjectPropertiesArgBase_Unknown)
            serializers.register(ValueEntityModelBase_Unknown)
            serializers.register(ValueGroupModelBase_Unknown)
            serializers.register(ValueModelBase_Unknown)
            serializers.register(StackFrameModelBase_Unknown)
            serializers.register(ExecutionStackModelBase_Unknown)
            serializers.register(SuspendContextModelBase_Unknown)
            serializers.register(DebuggerSessionModelBase_Unknown)
        }
        
        
        
        const val serializationHash = -6011656426217332305L
        
        /**
         * Kept for Java callers under the JVM name internalCreateModel; it only forwards to
         * create.
         */
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun createModel(lifetime: Lifetime, protocol: IProtocol): DebuggerModelBase  {
            return create(lifetime, protocol)
        }
        
        @Deprecated("Use protocol.debuggerModelBase or revise the extension scope instead", ReplaceWith("protocol.debuggerModelBase"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): DebuggerModelBase  {
            // Runs before the instance is built so that IdeRoot's serializers are registered with
            // the protocol first.
            IdeRoot.register(protocol.serializers)
            
            return DebuggerModelBase().apply {
                // Identify comes before bind, and the id is mixed from RdId.Null and the fixed
                // name, so both peers compute the same id for this extension.
                identify(protocol.identity, RdId.Null.mix("DebuggerModelBase"))
                bind(lifetime, protocol, "DebuggerModelBase")
            }
        }
        
        
    }
    //fields
    override val serializersOwner: ISerializersOwner get() = DebuggerModelBase
    override val serializationHash: Long get() = DebuggerModelBase.serializationHash
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DebuggerModelBase (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DebuggerModelBase   {
        // Has no state to copy, so a fresh unbound instance is a full clone.
        return DebuggerModelBase()
    }
}
