/*
 * Solution is a node of an rd protocol model: it bundles signals, properties and nested models
 * that are bound as children, and it can be sent over the wire, printed and deep-cloned. The
 * private primary constructor takes every member. The secondary constructor builds fresh, empty
 * members around a given open strategy. The companion's read reconstructs members from a buffer.
 * On every path, init sets per-member flags and registers each child under its name. Field order
 * is shared by the constructor, read, write, print and deepClone, and read and write in particular
 * must agree exactly.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeAbstractPopup
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come only from the secondary constructor, from
 * the companion's read, or from deepClone. Members with a leading underscore stay private and are
 * exposed below through read-only reactive interfaces.
 */
class Solution private constructor(
    private val _closingBeforeSave: RdSignal<Unit>,
    private val _close: RdSignal<Unit>,
    val solutionOpenStrategy: RdSolutionOpenStrategy,
    val solutionProperties: RdSolutionProperties,
    val solutionLifecycle: SolutionLifecycle,
    val documentsOperationModel: DocumentsOperationModel,
    val daemon: DaemonModel,
    val actionPopupSession: ActionPopupSession,
    private val _leadsPopupModel: RdOptionalProperty<BeAbstractPopup>,
    private val _navigate: RdSignal<Navigation>,
    val customData: RdCustomData,
    private val _projectCacheFileName: RdProperty<String?>,
    private val _isLoaded: RdOptionalProperty<Boolean>,
    private val _isLoading: RdOptionalProperty<Boolean>,
    private val _activeMsBuildPath: RdProperty<String?>,
    private val _readonlyMode: RdProperty<com.jetbrains.rd.ide.model.ReadonlyModeReasons?>,
    private val _writeLockAcquired: RdSignal<com.jetbrains.rd.ide.model.WriteLockInfo>
) : RdBindableBase() {
    //fields
    val closingBeforeSave: ISignal<Unit> get() = _closingBeforeSave
    /**
     * _close is exposed as IAsyncSignal because init marks it async; the other signals are exposed
     * as plain ISignal.
     */
    val close: IAsyncSignal<Unit> get() = _close
    /**
     * Optional properties hold no value until one is set, unlike the nullable RdProperty members,
     * which start at null.
     */
    val leadsPopupModel: IOptProperty<BeAbstractPopup> get() = _leadsPopupModel
    val navigate: ISignal<Navigation> get() = _navigate
    val projectCacheFileName: IProperty<String?> get() = _projectCacheFileName
    /**
     * On a fresh instance isLoaded and isLoading are both unset rather than false, so listeners
     * see no value until one side assigns it.
     */
    val isLoaded: IOptProperty<Boolean> get() = _isLoaded
    val isLoading: IOptProperty<Boolean> get() = _isLoading
    val activeMsBuildPath: IProperty<String?> get() = _activeMsBuildPath
    /**
     * Built by the secondary constructor, readonlyMode starts as null, and its marshaller is the
     * nullable wrapper declared in the companion.
     */
    val readonlyMode: IProperty<com.jetbrains.rd.ide.model.ReadonlyModeReasons?> get() = _readonlyMode
    val writeLockAcquired: ISignal<com.jetbrains.rd.ide.model.WriteLockInfo> get() = _writeLockAcquired
    //initializer
    init {
        // optimizeNested is set only on the five value-holding properties listed here; signals,
        // the popup property and the nested models keep their defaults.
        _projectCacheFileName.optimizeNested = true
        _isLoaded.optimizeNested = true
        _isLoading.optimizeNested = true
        _activeMsBuildPath.optimizeNested = true
        _readonlyMode.optimizeNested = true

        // Only _close and _activeMsBuildPath are marked async; every other member keeps the
        // default setting.
        _close.async = true
        _activeMsBuildPath.async = true

        // Each name/member pair registers a child so it is bound together with this node. A new
        // member left out of this list would not be bound, even if read and write handle it. The
        // order mirrors the constructor order.
        bindableChildren.add("closingBeforeSave" to _closingBeforeSave)
        bindableChildren.add("close" to _close)
        bindableChildren.add("solutionOpenStrategy" to solutionOpenStrategy)
        bindableChildren.add("solutionProperties" to solutionProperties)
        bindableChildren.add("solutionLifecycle" to solutionLifecycle)
        bindableChildren.add("documentsOperationModel" to documentsOperationModel)
        bindableChildren.add("daemon" to daemon)
        bindableChildren.add("actionPopupSession" to actionPopupSession)
        bindableChildren.add("leadsPopupModel" to _leadsPopupModel)
        bindableChildren.add("navigate" to _navigate)
        bindableChildren.add("customData" to customData)
        bindableChildren.add("projectCacheFileName" to _projectCacheFileName)
        bindableChildren.add("isLoaded" to _isLoaded)
        bindableChildren.add("isLoading" to _isLoading)
        bindableChildren.add("activeMsBuildPath" to _activeMsBuildPath)
        bindableChildren.add("readonlyMode" to _readonlyMode)
        bindableChildren.add("writeLockAcquired" to _writeLockAcquired)
    }

    //secondary constructor
    constructor(
        solutionOpenStrategy: RdSolutionOpenStrategy
    ) : this(
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        solutionOpenStrategy,
        RdSolutionProperties(),
        SolutionLifecycle(),
        DocumentsOperationModel(),
        DaemonModel(),
        ActionPopupSession(),
        RdOptionalProperty<BeAbstractPopup>(BeAbstractPopup),
        RdSignal<Navigation>(AbstractPolymorphic(Navigation)),
        RdCustomData(),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdProperty<com.jetbrains.rd.ide.model.ReadonlyModeReasons?>(null, __ReadonlyModeReasonsNullableSerializer),
        RdSignal<com.jetbrains.rd.ide.model.WriteLockInfo>(com.jetbrains.rd.ide.model.WriteLockInfo)
    )

    /**
     * The companion is the marshaller for Solution. read and write must process the same members
     * in the same order, or the buffer would be parsed into the wrong fields.
     */
    companion object : IMarshaller<Solution> {
        override val _type: KClass<Solution> = Solution::class
        // The nullable serializers are created once and shared by the secondary constructor, read
        // and the constructor defaults, so a value written by one path is read back with the same
        // marshaller.
        private val __StringNullableSerializer = nullable(FrameworkMarshallers.String)
        private val __ReadonlyModeReasonsNullableSerializer = nullable(ReadonlyModeReasons.marshaller)

        // The id comes first, then the 17 members in constructor order. For example, the 13th read
        // (_isLoaded) must line up with the 13th member written by write.
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): Solution  {
            val _id= RdId.read(buffer)
            val _closingBeforeSave = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _close = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The open strategy is read polymorphically through ctx.serializers rather than with a
            // fixed marshaller, matching writePolymorphic in write.
            val solutionOpenStrategy = ctx.serializers.readPolymorphic(ctx, buffer, RdSolutionOpenStrategy)
            val solutionProperties = RdSolutionProperties.read(ctx, buffer)
            val solutionLifecycle = SolutionLifecycle.read(ctx, buffer)
            val documentsOperationModel = DocumentsOperationModel.read(ctx, buffer)
            val daemon = DaemonModel.read(ctx, buffer)
            val actionPopupSession = ActionPopupSession.read(ctx, buffer)
            val _leadsPopupModel = RdOptionalProperty.read(ctx, buffer, BeAbstractPopup)
            // navigate carries polymorphic Navigation payloads, so its marshaller is
            // AbstractPolymorphic(Navigation) both here and in the secondary constructor.
            val _navigate = RdSignal.read(ctx, buffer, AbstractPolymorphic(Navigation))
            val customData = RdCustomData.read(ctx, buffer)
            val _projectCacheFileName = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _isLoaded = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isLoading = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _activeMsBuildPath = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _readonlyMode = RdProperty.read(ctx, buffer, __ReadonlyModeReasonsNullableSerializer)
            val _writeLockAcquired = RdSignal.read(ctx, buffer, com.jetbrains.rd.ide.model.WriteLockInfo)
            // withId gives the rebuilt instance the id read at the start, so it carries the same
            // identity as the instance that was written.
            return Solution(_closingBeforeSave, _close, solutionOpenStrategy, solutionProperties, solutionLifecycle, documentsOperationModel, daemon, actionPopupSession, _leadsPopupModel, _navigate, customData, _projectCacheFileName, _isLoaded, _isLoading, _activeMsBuildPath, _readonlyMode, _writeLockAcquired).withId(_id)
        }

        // The rdid goes first, then each member in the exact order read consumes them; reordering
        // or inserting a line here requires the same change in read.
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Solution)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._closingBeforeSave)
            RdSignal.write(ctx, buffer, value._close)
            // This is the polymorphic counterpart of readPolymorphic in read, so the concrete
            // strategy type can be restored on the other side.
            ctx.serializers.writePolymorphic(ctx, buffer, value.solutionOpenStrategy)
            RdSolutionProperties.write(ctx, buffer, value.solutionProperties)
            SolutionLifecycle.write(ctx, buffer, value.solutionLifecycle)
            DocumentsOperationModel.write(ctx, buffer, value.documentsOperationModel)
            DaemonModel.write(ctx, buffer, value.daemon)
            ActionPopupSession.write(ctx, buffer, value.actionPopupSession)
            RdOptionalProperty.write(ctx, buffer, value._leadsPopupModel)
            RdSignal.write(ctx, buffer, value._navigate)
            RdCustomData.write(ctx, buffer, value.customData)
            RdProperty.write(ctx, buffer, value._projectCacheFileName)
            RdOptionalProperty.write(ctx, buffer, value._isLoaded)
            RdOptionalProperty.write(ctx, buffer, value._isLoading)
            RdProperty.write(ctx, buffer, value._activeMsBuildPath)
            RdProperty.write(ctx, buffer, value._readonlyMode)
            RdSignal.write(ctx, buffer, value._writeLockAcquired)
        }

    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Output opens with "Solution (", lists one indented "name = value" line per member in
        // constructor order, and ends with ")".
        printer.println("Solution (")
        // Inside indent the receiver is the printer, so the bare print and println calls below go
        // to it.
        printer.indent {
            print("closingBeforeSave = "); _closingBeforeSave.print(printer); println()
            print("close = "); _close.print(printer); println()
            print("solutionOpenStrategy = "); solutionOpenStrategy.print(printer); println()
            print("solutionProperties = "); solutionProperties.print(printer); println()
            print("solutionLifecycle = "); solutionLifecycle.print(printer); println()
            print("documentsOperationModel = "); documentsOperationModel.print(printer); println()
            print("daemon = "); daemon.print(printer); println()
            print("actionPopupSession = "); actionPopupSession.print(printer); println()
            print("leadsPopupModel = "); _leadsPopupModel.print(printer); println()
            print("navigate = "); _navigate.print(printer); println()
            print("customData = "); customData.print(printer); println()
            print("projectCacheFileName = "); _projectCacheFileName.print(printer); println()
            print("isLoaded = "); _isLoaded.print(printer); println()
            print("isLoading = "); _isLoading.print(printer); println()
            print("activeMsBuildPath = "); _activeMsBuildPath.print(printer); println()
            print("readonlyMode = "); _readonlyMode.print(printer); println()
            print("writeLockAcquired = "); _writeLockAcquired.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, leaving the line open for whatever
        // the caller prints next.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): Solution   {
        // The copy is built through the primary constructor, so init runs again and sets the flags
        // and registers the children on the cloned members. Each member is cloned with
        // deepClonePolymorphic, so the copy shares no member objects with this instance.
        return Solution(
            _closingBeforeSave.deepClonePolymorphic(),
            _close.deepClonePolymorphic(),
            solutionOpenStrategy.deepClonePolymorphic(),
            solutionProperties.deepClonePolymorphic(),
            solutionLifecycle.deepClonePolymorphic(),
            documentsOperationModel.deepClonePolymorphic(),
            daemon.deepClonePolymorphic(),
            actionPopupSession.deepClonePolymorphic(),
            _leadsPopupModel.deepClonePolymorphic(),
            _navigate.deepClonePolymorphic(),
            customData.deepClonePolymorphic(),
            _projectCacheFileName.deepClonePolymorphic(),
            _isLoaded.deepClonePolymorphic(),
            _isLoading.deepClonePolymorphic(),
            _activeMsBuildPath.deepClonePolymorphic(),
            _readonlyMode.deepClonePolymorphic(),
            _writeLockAcquired.deepClonePolymorphic()
        )
    }
}
