/*
 * Describes one debugger session so that it can be sent over the rd protocol and bound as a
 * reactive entity. The companion marshaller writes and reads the session's plain fields, nested
 * models and reactive properties and signals in one fixed sequence, with the entity id first, and
 * read rebuilds the object through the private constructor. The public constructor takes only the
 * plain data and creates fresh reactive members, using the same marshallers that read uses. Both
 * paths reach the primary constructor, so the init blocks always set the nested-optimization and
 * async flags and register the bindable children. deepClone builds a new instance, cloning the
 * bindable parts and reusing the rest.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.DebuggerActionModelBase
import com.jetbrains.rd.ide.model.DebuggerSessionModelBase
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.SuspendContextModelBase
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private because it takes every reactive member as an argument, so
 * only the marshaller's read and the secondary constructor build instances through it.
 * _suspendContext and _debuggerAction are not stored here; they are handed to
 * DebuggerSessionModelBase, and read and write handle them before this class's own fields.
 */
@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class CodeWithMeDebuggerSessionModel private constructor(
    val sessionName: String,
    val sessionIcon: IconModel?,
    val executionId: Long,
    val testFramework: String,
    val idBased: Boolean,
    val uniqueID: String,
    val globalSessionId: Long,
    val startCommandId: Int?,
    val runnerLayoutUiModel: RunnerLayoutUiModel?,
    val processId: Int,
    val contentToolWindowId: String?,
    val externalSystemInfo: ExternalSystemInfo?,
    val consoleInfoList: List<ConsoleInfo>,
    val extraActions: List<ActionRegistrationModel>,
    val additionalActions: AdditionalActions,
    private val _isPauseSupported: RdOptionalProperty<Boolean>,
    private val _duplexEnabledPrimary: RdOptionalProperty<Boolean>,
    val additionalSessionTabs: AdditionalSessionTabs,
    private val _targetOutput: RdSignal<CodeWithMeOutputMessage>,
    private val _guestInput: RdSignal<String>,
    private val _breakpointPresentationUpdated: RdSignal<BreakpointPresentationUpdatedArgs>,
    val portForwarding: SessionPortForwarding?,
    private val _areBreakpointsMuted: RdOptionalProperty<Boolean>,
    private val _currentFrame: RdOptionalProperty<Int>,
    private val _changeFrame: RdSignal<Int>,
    private val _settingsChanged: RdSignal<Unit>,
    private val _selectedLocals: RdOptionalProperty<List<List<String>>>,
    _suspendContext: RdProperty<SuspendContextModelBase?>,
    _debuggerAction: RdSignal<DebuggerActionModelBase>
) : DebuggerSessionModelBase(
    _suspendContext,
    _debuggerAction
)
{
    //companion
    
    companion object : IMarshaller<CodeWithMeDebuggerSessionModel> {
        /**
         * Gives the class this marshaller reads and writes.
         */
        override val _type: KClass<CodeWithMeDebuggerSessionModel> = CodeWithMeDebuggerSessionModel::class
        
        /**
         * Marshaller for _selectedLocals, a list of lists of strings such as [["a","b"],["c"]].
         * Read and the secondary constructor share this one instance, so both build the property
         * with the same element encoding.
         */
        private val __StringListListSerializer = FrameworkMarshallers.String.list().list()
        /**
         * Nullable polymorphic marshaller for the suspend context. The secondary constructor
         * starts that property at null, so the marshaller must accept null as well as any
         * SuspendContextModelBase subtype.
         */
        private val __SuspendContextModelBaseNullableSerializer = AbstractPolymorphic(SuspendContextModelBase).nullable()
        
        /**
         * The buffer carries no field names. Each read takes the next value in the exact order
         * that write emits, so adding, removing or reordering a field must be done identically in
         * both methods, or every later field is misread.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeDebuggerSessionModel  {
            // The id is read first but is only attached to the result at the end through withId.
            // This lets the rebuilt entity keep the identity that the writing side gave it.
            val id = RdId.read(buffer)
            // The two base-class members come before this class's own fields, matching the first
            // two writes after the id.
            val _suspendContext = RdProperty.read(ctx, buffer, __SuspendContextModelBaseNullableSerializer)
            val _debuggerAction = RdSignal.read(ctx, buffer, AbstractPolymorphic(DebuggerActionModelBase))
            val sessionName = buffer.readString()
            // The icon is read polymorphically, so the concrete IconModel subtype is chosen from
            // what writePolymorphic put in the buffer. readNullable pairs with the writeNullable
            // call in write.
            val sessionIcon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) }
            val executionId = buffer.readLong()
            val testFramework = buffer.readString()
            val idBased = buffer.readBool()
            val uniqueID = buffer.readString()
            val globalSessionId = buffer.readLong()
            // A nullable Int uses the same readNullable and writeNullable pairing as the nullable
            // objects.
            val startCommandId = buffer.readNullable { buffer.readInt() }
            val runnerLayoutUiModel = buffer.readNullable { RunnerLayoutUiModel.read(ctx, buffer) }
            val processId = buffer.readInt()
            val contentToolWindowId = buffer.readNullable { buffer.readString() }
            val externalSystemInfo = buffer.readNullable { ExternalSystemInfo.read(ctx, buffer) }
            // readList calls the lambda once per element. An empty list yields an empty List, not
            // null.
            val consoleInfoList = buffer.readList { ConsoleInfo.read(ctx, buffer) }
            val extraActions = buffer.readList { ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) }
            val additionalActions = AdditionalActions.read(ctx, buffer)
            // The reactive members are rebuilt with the same marshallers the secondary constructor
            // uses, here Bool, so values exchanged later decode the same way on both sides.
            val _isPauseSupported = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _duplexEnabledPrimary = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val additionalSessionTabs = AdditionalSessionTabs.read(ctx, buffer)
            val _targetOutput = RdSignal.read(ctx, buffer, CodeWithMeOutputMessage)
            val _guestInput = RdSignal.read(ctx, buffer, FrameworkMarshallers.String)
            val _breakpointPresentationUpdated = RdSignal.read(ctx, buffer, BreakpointPresentationUpdatedArgs)
            val portForwarding = buffer.readNullable { SessionPortForwarding.read(ctx, buffer) }
            val _areBreakpointsMuted = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _currentFrame = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _changeFrame = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            // The Void marshaller handles the Unit payload of settingsChanged. The signal carries
            // only the fact that it fired.
            val _settingsChanged = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _selectedLocals = RdOptionalProperty.read(ctx, buffer, __StringListListSerializer)
            // The private constructor is used so that the reactive members just read from the
            // buffer are kept, instead of the fresh ones the public constructor would create.
            val res = CodeWithMeDebuggerSessionModel(
                sessionName,
                sessionIcon,
                executionId,
                testFramework,
                idBased,
                uniqueID,
                globalSessionId,
                startCommandId,
                runnerLayoutUiModel,
                processId,
                contentToolWindowId,
                externalSystemInfo,
                consoleInfoList,
                extraActions,
                additionalActions,
                _isPauseSupported,
                _duplexEnabledPrimary,
                additionalSessionTabs,
                _targetOutput,
                _guestInput,
                _breakpointPresentationUpdated,
                portForwarding,
                _areBreakpointsMuted,
                _currentFrame,
                _changeFrame,
                _settingsChanged,
                _selectedLocals,
                _suspendContext,
                _debuggerAction
            )
            // withId assigns the id that was read at the start before the model is returned.
            return res.withId(id)
        }
        
        /**
         * Mirrors read field for field. The id goes first, then the two base-class members, then
         * this class's fields in constructor order.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeDebuggerSessionModel)  {
            // Writes the entity id that read will reapply with withId.
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._suspendContext)
            RdSignal.write(ctx, buffer, value._debuggerAction)
            buffer.writeString(value.sessionName)
            // writePolymorphic records enough type information for readPolymorphic to pick the
            // right IconModel subtype on the reading side.
            buffer.writeNullable(value.sessionIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeLong(value.executionId)
            buffer.writeString(value.testFramework)
            buffer.writeBool(value.idBased)
            buffer.writeString(value.uniqueID)
            buffer.writeLong(value.globalSessionId)
            buffer.writeNullable(value.startCommandId) { buffer.writeInt(it) }
            buffer.writeNullable(value.runnerLayoutUiModel) { RunnerLayoutUiModel.write(ctx, buffer, it) }
            buffer.writeInt(value.processId)
            buffer.writeNullable(value.contentToolWindowId) { buffer.writeString(it) }
            buffer.writeNullable(value.externalSystemInfo) { ExternalSystemInfo.write(ctx, buffer, it) }
            buffer.writeList(value.consoleInfoList) { v -> ConsoleInfo.write(ctx, buffer, v) }
            // Each extra action is written polymorphically, so a list may mix
            // ActionRegistrationModel subtypes.
            buffer.writeList(value.extraActions) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            AdditionalActions.write(ctx, buffer, value.additionalActions)
            RdOptionalProperty.write(ctx, buffer, value._isPauseSupported)
            RdOptionalProperty.write(ctx, buffer, value._duplexEnabledPrimary)
            AdditionalSessionTabs.write(ctx, buffer, value.additionalSessionTabs)
            RdSignal.write(ctx, buffer, value._targetOutput)
            RdSignal.write(ctx, buffer, value._guestInput)
            RdSignal.write(ctx, buffer, value._breakpointPresentationUpdated)
            // portForwarding sits between the breakpoint signal and _areBreakpointsMuted in both
            // write and read, even though it is a plain nullable model.
            buffer.writeNullable(value.portForwarding) { SessionPortForwarding.write(ctx, buffer, it) }
            RdOptionalProperty.write(ctx, buffer, value._areBreakpointsMuted)
            RdOptionalProperty.write(ctx, buffer, value._currentFrame)
            RdSignal.write(ctx, buffer, value._changeFrame)
            RdSignal.write(ctx, buffer, value._settingsChanged)
            RdOptionalProperty.write(ctx, buffer, value._selectedLocals)
        }
        
        
    }
    //companion
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The labels use the public names without the underscore, and the reactive members print
        // themselves through their own print.
        printer.println("CodeWithMeDebuggerSessionModel (")
        printer.indent {
            print("sessionName = "); sessionName.print(printer); println()
            // The print extension is called on nullable values such as sessionIcon too, so a
            // missing icon still prints a line.
            print("sessionIcon = "); sessionIcon.print(printer); println()
            print("executionId = "); executionId.print(printer); println()
            print("testFramework = "); testFramework.print(printer); println()
            print("idBased = "); idBased.print(printer); println()
            print("uniqueID = "); uniqueID.print(printer); println()
            print("globalSessionId = "); globalSessionId.print(printer); println()
            print("startCommandId = "); startCommandId.print(printer); println()
            print("runnerLayoutUiModel = "); runnerLayoutUiModel.print(printer); println()
            print("processId = "); processId.print(printer); println()
            print("contentToolWindowId = "); contentToolWindowId.print(printer); println()
            print("externalSystemInfo = "); externalSystemInfo.print(printer); println()
            print("consoleInfoList = "); consoleInfoList.print(printer); println()
            print("extraActions = "); extraActions.print(printer); println()
            print("additionalActions = "); additionalActions.print(printer); println()
            print("isPauseSupported = "); _isPauseSupported.print(printer); println()
            print("duplexEnabledPrimary = "); _duplexEnabledPrimary.print(printer); println()
            print("additionalSessionTabs = "); additionalSessionTabs.print(printer); println()
            print("targetOutput = "); _targetOutput.print(printer); println()
            print("guestInput = "); _guestInput.print(printer); println()
            print("breakpointPresentationUpdated = "); _breakpointPresentationUpdated.print(printer); println()
            print("portForwarding = "); portForwarding.print(printer); println()
            print("areBreakpointsMuted = "); _areBreakpointsMuted.print(printer); println()
            print("currentFrame = "); _currentFrame.print(printer); println()
            print("changeFrame = "); _changeFrame.print(printer); println()
            print("settingsChanged = "); _settingsChanged.print(printer); println()
            print("selectedLocals = "); _selectedLocals.print(printer); println()
            // The two base-class members are printed last here, although they come first on the
            // wire.
            print("suspendContext = "); _suspendContext.print(printer); println()
            print("debuggerAction = "); _debuggerAction.print(printer); println()
        }
        // The closing parenthesis ends without a newline, so the caller decides what follows.
        printer.print(")")
    }
    //pretty print
    override fun deepClone(): CodeWithMeDebuggerSessionModel   {
        // The clone gets no withId call, so it carries no id from this instance.
        // runnerLayoutUiModel, consoleInfoList, additionalSessionTabs, portForwarding and every
        // reactive member go through deepClonePolymorphic. sessionIcon, externalSystemInfo,
        // extraActions and additionalActions are passed as the same references.
        return CodeWithMeDebuggerSessionModel(
            sessionName,
            sessionIcon,
            executionId,
            testFramework,
            idBased,
            uniqueID,
            globalSessionId,
            startCommandId,
            runnerLayoutUiModel.deepClonePolymorphic(),
            processId,
            contentToolWindowId,
            externalSystemInfo,
            consoleInfoList.deepClonePolymorphic(),
            extraActions,
            additionalActions,
            _isPauseSupported.deepClonePolymorphic(),
            _duplexEnabledPrimary.deepClonePolymorphic(),
            additionalSessionTabs.deepClonePolymorphic(),
            _targetOutput.deepClonePolymorphic(),
            _guestInput.deepClonePolymorphic(),
            _breakpointPresentationUpdated.deepClonePolymorphic(),
            portForwarding.deepClonePolymorphic(),
            _areBreakpointsMuted.deepClonePolymorphic(),
            _currentFrame.deepClonePolymorphic(),
            _changeFrame.deepClonePolymorphic(),
            _settingsChanged.deepClonePolymorphic(),
            _selectedLocals.deepClonePolymorphic(),
            _suspendContext.deepClonePolymorphic(),
            _debuggerAction.deepClonePolymorphic()
        )
    }
    // optimizeNested is set on all five RdOptionalProperty members, and only on them. This init
    // block runs in the primary constructor, so it applies on both the read path and the
    // public-constructor path.
    init {
        _isPauseSupported.optimizeNested = true
        _duplexEnabledPrimary.optimizeNested = true
        _areBreakpointsMuted.optimizeNested = true
        _currentFrame.optimizeNested = true
        _selectedLocals.optimizeNested = true
    }
    // async is set on four signals and two optional properties. breakpointPresentationUpdated is
    // left out, which matches its exposure as ISignal rather than IAsyncSignal below.
    init {
        _targetOutput.async = true
        _guestInput.async = true
        _areBreakpointsMuted.async = true
        _currentFrame.async = true
        _changeFrame.async = true
        _settingsChanged.async = true
    }
    
    // Builds a new session from plain data. Every reactive member is created empty with the
    // marshaller that read also uses, _suspendContext starts at null, and additionalSessionTabs is
    // created with its own no-argument constructor.
    constructor(
        sessionName: String,
        sessionIcon: IconModel?,
        executionId: Long,
        testFramework: String,
        idBased: Boolean,
        uniqueID: String,
        globalSessionId: Long,
        startCommandId: Int?,
        runnerLayoutUiModel: RunnerLayoutUiModel?,
        processId: Int,
        contentToolWindowId: String?,
        externalSystemInfo: ExternalSystemInfo?,
        consoleInfoList: List<ConsoleInfo>,
        extraActions: List<ActionRegistrationModel>,
        additionalActions: AdditionalActions,
        portForwarding: SessionPortForwarding?
    ) : this(
        sessionName,
        sessionIcon,
        executionId,
        testFramework,
        idBased,
        uniqueID,
        globalSessionId,
        startCommandId,
        runnerLayoutUiModel,
        processId,
        contentToolWindowId,
        externalSystemInfo,
        consoleInfoList,
        extraActions,
        additionalActions,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        AdditionalSessionTabs(),
        RdSignal<CodeWithMeOutputMessage>(CodeWithMeOutputMessage),
        RdSignal<String>(FrameworkMarshallers.String),
        RdSignal<BreakpointPresentationUpdatedArgs>(BreakpointPresentationUpdatedArgs),
        portForwarding,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<List<List<String>>>(__StringListListSerializer),
        RdProperty<SuspendContextModelBase?>(null, __SuspendContextModelBaseNullableSerializer),
        RdSignal<DebuggerActionModelBase>(AbstractPolymorphic(DebuggerActionModelBase))
    )
    
    //fields
    val isPauseSupported : IOptProperty<Boolean> get() = _isPauseSupported
    // These getters expose the private reactive members through read-only-typed interfaces. The
    // backing fields stay the instances that are serialized, cloned and registered as bindable
    // children.
    val duplexEnabledPrimary : IOptProperty<Boolean> get() = _duplexEnabledPrimary
    val targetOutput : IAsyncSignal<CodeWithMeOutputMessage> get() = _targetOutput
    val guestInput : IAsyncSignal<String> get() = _guestInput
    // Typed as ISignal, not IAsyncSignal, because the init block never sets async on this signal.
    val breakpointPresentationUpdated : ISignal<BreakpointPresentationUpdatedArgs> get() = _breakpointPresentationUpdated
    val areBreakpointsMuted : IOptProperty<Boolean> get() = _areBreakpointsMuted
    val currentFrame : IOptProperty<Int> get() = _currentFrame
    val changeFrame : IAsyncSignal<Int> get() = _changeFrame
    val settingsChanged : IAsyncSignal<Unit> get() = _settingsChanged
    val selectedLocals : IOptProperty<List<List<String>>> get() = _selectedLocals
    //initializer
    init {
        // Registers the members to be bound together with this model, under the public names.
        // runnerLayoutUiModel and portForwarding are added even when null. sessionIcon,
        // externalSystemInfo, extraActions, additionalActions and the plain fields are not
        // registered here. This block follows the flag-setting init blocks, so the flags are
        // already set when the members are added.
        bindableChildren.add("runnerLayoutUiModel" to runnerLayoutUiModel)
        bindableChildren.add("consoleInfoList" to consoleInfoList)
        bindableChildren.add("isPauseSupported" to _isPauseSupported)
        bindableChildren.add("duplexEnabledPrimary" to _duplexEnabledPrimary)
        bindableChildren.add("additionalSessionTabs" to additionalSessionTabs)
        bindableChildren.add("targetOutput" to _targetOutput)
        bindableChildren.add("guestInput" to _guestInput)
        bindableChildren.add("breakpointPresentationUpdated" to _breakpointPresentationUpdated)
        bindableChildren.add("portForwarding" to portForwarding)
        bindableChildren.add("areBreakpointsMuted" to _areBreakpointsMuted)
        bindableChildren.add("currentFrame" to _currentFrame)
        bindableChildren.add("changeFrame" to _changeFrame)
        bindableChildren.add("settingsChanged" to _settingsChanged)
        bindableChildren.add("selectedLocals" to _selectedLocals)
    }
}
