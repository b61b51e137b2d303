/*
 * RemoteControlSession is a bindable rd-framework model that groups sixteen protocol members
 * (three calls, one list and twelve signals) with one plain Boolean, projectorAvailable. An
 * instance is built in one of two ways: the public constructor creates fresh members, while the
 * companion's read rebuilds them from a buffer and restores the sent id. The init block registers
 * every member as a named bindable child, so binding the session binds them all. The companion's
 * write and read must handle the fields in exactly the same order, and deepClone copies each
 * member the same way.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The primary constructor is private and takes ready-made members, so that read can pass
 * deserialized members and deepClone can pass cloned ones. projectorAvailable is not reactive: it
 * is fixed at construction and travels as a single bool.
 */
class RemoteControlSession private constructor(
    private val _setControllerClientId: RdCall<String, Unit>,
    private val _openProjects: RdList<RemoteControlProjectInfo>,
    val projectorAvailable: Boolean,
    private val _createProjectorTransport: RdCall<Unit, ProjectorTransportModel?>,
    private val _mousePressedOnNonProjectedUi: RdSignal<Unit>,
    private val _closeAllPopups: RdSignal<Unit>,
    private val _subscribeOnWindowDeactivation: RdSignal<Int>,
    private val _windowDeactivated: RdSignal<Int>,
    private val _setHostTheme: RdSignal<RemoteControlThemeInfo>,
    private val _setHostEditorColorScheme: RdSignal<RemoteControlEditorColorScheme>,
    private val _setHostKeymap: RdSignal<RemoteControlKeymap>,
    private val _kickUser: RdSignal<RdUserModel>,
    private val _openUrl: RdSignal<OpenUrlParameters>,
    private val _isBuiltInServerEnabled: RdCall<Unit, Boolean>,
    private val _setHostBuiltInServerPort: RdSignal<BuiltInServerPortChange>,
    private val _hostBuiltInServerPortChanged: RdSignal<Unit>,
    private val _hostBuiltInServerPortChangeFailed: RdSignal<BuiltInServerPortChangeFailure>
) : RdBindableBase() {
    //constructor
    init {
        // This is the only member marked async. The flag is set here, before any binding, so it is
        // already in place when the call is bound.
        _createProjectorTransport.async = true
        // Only these sixteen members are registered as named children; projectorAvailable is
        // absent because it is not bindable. Binding this session binds each child under the name
        // given here, so a member left out would never be bound.
        bindableChildren.add("setControllerClientId" to _setControllerClientId)
        bindableChildren.add("openProjects" to _openProjects)
        bindableChildren.add("createProjectorTransport" to _createProjectorTransport)
        bindableChildren.add("mousePressedOnNonProjectedUi" to _mousePressedOnNonProjectedUi)
        bindableChildren.add("closeAllPopups" to _closeAllPopups)
        bindableChildren.add("subscribeOnWindowDeactivation" to _subscribeOnWindowDeactivation)
        bindableChildren.add("windowDeactivated" to _windowDeactivated)
        bindableChildren.add("setHostTheme" to _setHostTheme)
        bindableChildren.add("setHostEditorColorScheme" to _setHostEditorColorScheme)
        bindableChildren.add("setHostKeymap" to _setHostKeymap)
        bindableChildren.add("kickUser" to _kickUser)
        bindableChildren.add("openUrl" to _openUrl)
        bindableChildren.add("isBuiltInServerEnabled" to _isBuiltInServerEnabled)
        bindableChildren.add("setHostBuiltInServerPort" to _setHostBuiltInServerPort)
        bindableChildren.add("hostBuiltInServerPortChanged" to _hostBuiltInServerPortChanged)
        bindableChildren.add("hostBuiltInServerPortChangeFailed" to _hostBuiltInServerPortChangeFailed)
    }

    /**
     * The marshallers passed here must match the ones read uses for the same positions. For
     * example, setHostTheme uses AbstractPolymorphic in both places, and createProjectorTransport
     * uses the same nullable serializer, so its response can be null.
     */
    constructor(projectorAvailable: Boolean) : this(
        RdCall(FrameworkMarshallers.String, FrameworkMarshallers.Void),
        RdList(RemoteControlProjectInfo),
        projectorAvailable,
        RdCall(FrameworkMarshallers.Void, __ProjectorTransportModelNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Int),
        RdSignal(FrameworkMarshallers.Int),
        RdSignal(AbstractPolymorphic(RemoteControlThemeInfo)),
        RdSignal(RemoteControlEditorColorScheme),
        RdSignal(RemoteControlKeymap),
        RdSignal(RdUserModel),
        RdSignal(OpenUrlParameters),
        RdCall(FrameworkMarshallers.Void, FrameworkMarshallers.Bool),
        RdSignal(BuiltInServerPortChange),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(BuiltInServerPortChangeFailure)
    ) {
    }
    //companion

    companion object : IMarshaller<RemoteControlSession> {
        /**
         * The marshaller reports this class as the type it handles, so it can be matched to
         * RemoteControlSession values.
         */
        override val _type: KClass<RemoteControlSession> = RemoteControlSession::class

        /**
         * The serializer is kept in the companion so the public constructor and read share one
         * nullable wrapper around ProjectorTransportModel's marshaller.
         */
        private val __ProjectorTransportModelNullableSerializer = ProjectorTransportModel.nullable()

        /**
         * The session id is read first, then each member, in the order write emits them. withId
         * attaches the sent id to the rebuilt session, so its identity matches the one written.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RemoteControlSession  {
            val _id = RdId.read(buffer)
            val _setControllerClientId = RdCall.read(ctx, buffer, FrameworkMarshallers.String, FrameworkMarshallers.Void)
            val _openProjects = RdList.read(ctx, buffer, RemoteControlProjectInfo)
            // projectorAvailable sits between openProjects and createProjectorTransport in the
            // stream. Moving it in only read or only write would shift every later field and
            // misread the rest of the buffer.
            val projectorAvailable = buffer.readBool()
            val _createProjectorTransport = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, __ProjectorTransportModelNullableSerializer)
            val _mousePressedOnNonProjectedUi = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _closeAllPopups = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _subscribeOnWindowDeactivation = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            val _windowDeactivated = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            val _setHostTheme = RdSignal.read(ctx, buffer, AbstractPolymorphic(RemoteControlThemeInfo))
            val _setHostEditorColorScheme = RdSignal.read(ctx, buffer, RemoteControlEditorColorScheme)
            val _setHostKeymap = RdSignal.read(ctx, buffer, RemoteControlKeymap)
            val _kickUser = RdSignal.read(ctx, buffer, RdUserModel)
            val _openUrl = RdSignal.read(ctx, buffer, OpenUrlParameters)
            // The two calls are read with their request and response marshallers, here Void to
            // Bool, which must equal the pair given in the public constructor.
            val _isBuiltInServerEnabled = RdCall.read(ctx, buffer, FrameworkMarshallers.Void, FrameworkMarshallers.Bool)
            val _setHostBuiltInServerPort = RdSignal.read(ctx, buffer, BuiltInServerPortChange)
            val _hostBuiltInServerPortChanged = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _hostBuiltInServerPortChangeFailed = RdSignal.read(ctx, buffer, BuiltInServerPortChangeFailure)
            return RemoteControlSession(_setControllerClientId, _openProjects, projectorAvailable, _createProjectorTransport, _mousePressedOnNonProjectedUi, _closeAllPopups, _subscribeOnWindowDeactivation, _windowDeactivated, _setHostTheme, _setHostEditorColorScheme, _setHostKeymap, _kickUser, _openUrl, _isBuiltInServerEnabled, _setHostBuiltInServerPort, _hostBuiltInServerPortChanged, _hostBuiltInServerPortChangeFailed).withId(_id)
        }

        /**
         * The session's own rdid goes first, then the members in the same order read expects.
         * Adding a field means changing read, write, the constructors, print and deepClone in
         * step.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RemoteControlSession)  {
            value.rdid.write(buffer)
            RdCall.write(ctx, buffer, value._setControllerClientId)
            RdList.write(ctx, buffer, value._openProjects)
            buffer.writeBool(value.projectorAvailable)
            RdCall.write(ctx, buffer, value._createProjectorTransport)
            RdSignal.write(ctx, buffer, value._mousePressedOnNonProjectedUi)
            RdSignal.write(ctx, buffer, value._closeAllPopups)
            RdSignal.write(ctx, buffer, value._subscribeOnWindowDeactivation)
            RdSignal.write(ctx, buffer, value._windowDeactivated)
            RdSignal.write(ctx, buffer, value._setHostTheme)
            RdSignal.write(ctx, buffer, value._setHostEditorColorScheme)
            RdSignal.write(ctx, buffer, value._setHostKeymap)
            RdSignal.write(ctx, buffer, value._kickUser)
            RdSignal.write(ctx, buffer, value._openUrl)
            RdCall.write(ctx, buffer, value._isBuiltInServerEnabled)
            RdSignal.write(ctx, buffer, value._setHostBuiltInServerPort)
            RdSignal.write(ctx, buffer, value._hostBuiltInServerPortChanged)
            RdSignal.write(ctx, buffer, value._hostBuiltInServerPortChangeFailed)
        }

    }
    //fields
    val setControllerClientId: RdCall<String, Unit>
        get() = _setControllerClientId
    /**
     * The list is exposed as IMutableViewableList and the signals as ISignal, which keeps the
     * concrete Rd types private. The three calls stay typed as RdCall, so callers get the call's
     * full API.
     */
    val openProjects: IMutableViewableList<RemoteControlProjectInfo>
        get() = _openProjects
    val createProjectorTransport: RdCall<Unit, ProjectorTransportModel?>
        get() = _createProjectorTransport
    val mousePressedOnNonProjectedUi: ISignal<Unit>
        get() = _mousePressedOnNonProjectedUi
    val closeAllPopups: ISignal<Unit>
        get() = _closeAllPopups
    val subscribeOnWindowDeactivation: ISignal<Int>
        get() = _subscribeOnWindowDeactivation
    val windowDeactivated: ISignal<Int>
        get() = _windowDeactivated
    val setHostTheme: ISignal<RemoteControlThemeInfo>
        get() = _setHostTheme
    val setHostEditorColorScheme: ISignal<RemoteControlEditorColorScheme>
        get() = _setHostEditorColorScheme
    val setHostKeymap: ISignal<RemoteControlKeymap>
        get() = _setHostKeymap
    val kickUser: ISignal<RdUserModel>
        get() = _kickUser
    val openUrl: ISignal<OpenUrlParameters>
        get() = _openUrl
    val isBuiltInServerEnabled: RdCall<Unit, Boolean>
        get() = _isBuiltInServerEnabled
    val setHostBuiltInServerPort: ISignal<BuiltInServerPortChange>
        get() = _setHostBuiltInServerPort
    val hostBuiltInServerPortChanged: ISignal<Unit>
        get() = _hostBuiltInServerPortChanged
    val hostBuiltInServerPortChangeFailed: ISignal<BuiltInServerPortChangeFailure>
        get() = _hostBuiltInServerPortChangeFailed
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Each member is printed on its own line inside an indented block, with the closing
        // parenthesis written after the block.
        printer.println("RemoteControlSession (")
        printer.indent {
            print("setControllerClientId = "); _setControllerClientId.print(printer); println()
            print("openProjects = "); _openProjects.print(printer); println()
            // projectorAvailable is printed through the rd string print extension, like the other
            // members, even though it is a plain Boolean.
            print("projectorAvailable = "); projectorAvailable.print(printer); println()
            print("createProjectorTransport = "); _createProjectorTransport.print(printer); println()
            print("mousePressedOnNonProjectedUi = "); _mousePressedOnNonProjectedUi.print(printer); println()
            print("closeAllPopups = "); _closeAllPopups.print(printer); println()
            print("subscribeOnWindowDeactivation = "); _subscribeOnWindowDeactivation.print(printer); println()
            print("windowDeactivated = "); _windowDeactivated.print(printer); println()
            print("setHostTheme = "); _setHostTheme.print(printer); println()
            print("setHostEditorColorScheme = "); _setHostEditorColorScheme.print(printer); println()
            print("setHostKeymap = "); _setHostKeymap.print(printer); println()
            print("kickUser = "); _kickUser.print(printer); println()
            print("openUrl = "); _openUrl.print(printer); println()
            print("isBuiltInServerEnabled = "); _isBuiltInServerEnabled.print(printer); println()
            print("setHostBuiltInServerPort = "); _setHostBuiltInServerPort.print(printer); println()
            print("hostBuiltInServerPortChanged = "); _hostBuiltInServerPortChanged.print(printer); println()
            print("hostBuiltInServerPortChangeFailed = "); _hostBuiltInServerPortChangeFailed.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RemoteControlSession   {
        // Every member is deep-cloned through deepClonePolymorphic, and projectorAvailable is
        // copied by value. Unlike read, no withId is applied, so the clone does not take the
        // original's id from this method.
        return RemoteControlSession(
            _setControllerClientId.deepClonePolymorphic(),
            _openProjects.deepClonePolymorphic(),
            projectorAvailable,
            _createProjectorTransport.deepClonePolymorphic(),
            _mousePressedOnNonProjectedUi.deepClonePolymorphic(),
            _closeAllPopups.deepClonePolymorphic(),
            _subscribeOnWindowDeactivation.deepClonePolymorphic(),
            _windowDeactivated.deepClonePolymorphic(),
            _setHostTheme.deepClonePolymorphic(),
            _setHostEditorColorScheme.deepClonePolymorphic(),
            _setHostKeymap.deepClonePolymorphic(),
            _kickUser.deepClonePolymorphic(),
            _openUrl.deepClonePolymorphic(),
            _isBuiltInServerEnabled.deepClonePolymorphic(),
            _setHostBuiltInServerPort.deepClonePolymorphic(),
            _hostBuiltInServerPortChanged.deepClonePolymorphic(),
            _hostBuiltInServerPortChangeFailed.deepClonePolymorphic()
        )
    }
}
