/*
 * Describes one process run on the backend as a bindable model that can be sent over the rd
 * protocol. It holds fixed descriptive fields and four reactive channels: the exit code, console
 * output, guest input and a terminate request. The init block registers the nested models and the
 * channels as bindable children, so they attach to the protocol when this model is bound. The
 * companion marshaller writes the id and then every field in one fixed order, with a boolean flag
 * before each nullable value. read consumes them in exactly that order, so any change to one side
 * must be made on the other too.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** Model of a process run on the backend, controlled from the frontend */
class BackendRunProcessModel private constructor(
  val executionId: Long,
  val displayName: String,
  val configurationTypeId: String,
  val configurationName: String,
  val testFramework: String,
  val idBased: Boolean,
  val executorId: String,
  val runnerId: String,
  val externalSystemInfo: ExternalSystemInfo?,
  val executionConsoleKind: ExecutionConsoleKind,
  val runnerLayoutUiModel: RunnerLayoutUiModel?,
  val processId: Int,
  val contentToolWindowId: String?,
  val consoleTextControlId: TextControlId?,
  val languageConsoleBeControl: BeControl?,
  val portForwarding: SessionPortForwarding?,
  private val _exitCode: RdOptionalProperty<Int>,
  private val _consoleOutput: RdSignal<CodeWithMeOutputMessage>,
  private val _guestInput: RdSignal<String>,
  private val _terminateFromFrontend: RdSignal<Unit>
) : RdBindableBase() {
  /**
   * Read-only view of the optional property; it holds no value until one is set, and only the
   * companion's write sees the mutable backing field.
   */
  val exitCode: IOptProperty<Int> get() = _exitCode

  /**
   * Typed as IAsyncSignal because the init block marks the backing signal async; guestInput below
   * follows the same pattern.
   */
  val consoleOutput: IAsyncSignal<CodeWithMeOutputMessage> get() = _consoleOutput

  val guestInput: IAsyncSignal<String> get() = _guestInput

  /**
   * Unlike the two signals above, this one is not marked async, so it is exposed as a plain
   * ISignal carrying Unit.
   */
  val terminateFromFrontend: ISignal<Unit> get() = _terminateFromFrontend

  /**
   * Runs for both constructors and for read, so every instance has its channels configured and
   * registered no matter how it was created.
   */
  init {
    _exitCode.optimizeNested = true
    _consoleOutput.async = true
    _guestInput.async = true
    // Each pair's name labels that child inside this model; the nullable models are registered as
    // they are, whether set or not.
    bindableChildren.add("runnerLayoutUiModel" to runnerLayoutUiModel)
    bindableChildren.add("languageConsoleBeControl" to languageConsoleBeControl)
    bindableChildren.add("portForwarding" to portForwarding)
    bindableChildren.add("exitCode" to _exitCode)
    bindableChildren.add("consoleOutput" to _consoleOutput)
    bindableChildren.add("guestInput" to _guestInput)
    bindableChildren.add("terminateFromFrontend" to _terminateFromFrontend)
  }

  /**
   * Public entry point that creates fresh reactive members. Each member gets the marshaller for
   * its value type: Int for the exit code, the message companion for output, String for input and
   * Void for Unit. These must match the marshallers used in read, or values would decode with the
   * wrong type.
   */
  constructor(
      executionId: Long,
      displayName: String,
      configurationTypeId: String,
      configurationName: String,
      testFramework: String,
      idBased: Boolean,
      executorId: String,
      runnerId: String,
      externalSystemInfo: ExternalSystemInfo?,
      executionConsoleKind: ExecutionConsoleKind,
      runnerLayoutUiModel: RunnerLayoutUiModel?,
      processId: Int,
      contentToolWindowId: String?,
      consoleTextControlId: TextControlId?,
      languageConsoleBeControl: BeControl?,
      portForwarding: SessionPortForwarding?
  ) : this(executionId, displayName, configurationTypeId, configurationName, testFramework, idBased, executorId,
      runnerId, externalSystemInfo, executionConsoleKind, runnerLayoutUiModel, processId, contentToolWindowId,
      consoleTextControlId, languageConsoleBeControl, portForwarding, RdOptionalProperty<Int>(FrameworkMarshallers.Int),
      RdSignal<CodeWithMeOutputMessage>(CodeWithMeOutputMessage), RdSignal<String>(FrameworkMarshallers.String),
      RdSignal<Unit>(FrameworkMarshallers.Void))

  /**
   * Prints every constructor field on its own line inside an indented block, closing with a bare
   * parenthesis; the reactive members print through their own print methods.
   */
  override fun print(printer: PrettyPrinter) {
    printer.println("BackendRunProcessModel (")
    printer.indent {
      print("executionId = "); executionId.print(printer); println()
      print("displayName = "); displayName.print(printer); println()
      print("configurationTypeId = "); configurationTypeId.print(printer); println()
      print("configurationName = "); configurationName.print(printer); println()
      print("testFramework = "); testFramework.print(printer); println()
      print("idBased = "); idBased.print(printer); println()
      print("executorId = "); executorId.print(printer); println()
      print("runnerId = "); runnerId.print(printer); println()
      print("externalSystemInfo = "); externalSystemInfo.print(printer); println()
      print("executionConsoleKind = "); executionConsoleKind.print(printer); println()
      print("runnerLayoutUiModel = "); runnerLayoutUiModel.print(printer); println()
      print("processId = "); processId.print(printer); println()
      print("contentToolWindowId = "); contentToolWindowId.print(printer); println()
      print("consoleTextControlId = "); consoleTextControlId.print(printer); println()
      print("languageConsoleBeControl = "); languageConsoleBeControl.print(printer); println()
      print("portForwarding = "); portForwarding.print(printer); println()
      print("exitCode = "); _exitCode.print(printer); println()
      print("consoleOutput = "); _consoleOutput.print(printer); println()
      print("guestInput = "); _guestInput.print(printer); println()
      print("terminateFromFrontend = "); _terminateFromFrontend.print(printer); println()
    }
    printer.print(")")
  }

  /**
   * Strings, numbers, the enum and the non-bindable references are passed through unchanged. The
   * nested models and the reactive members go through deepClonePolymorphic instead. withId is not
   * applied here, unlike in read, so the clone does not take this model's rdid.
   */
  override fun deepClone(): BackendRunProcessModel {
    return BackendRunProcessModel(executionId, displayName, configurationTypeId, configurationName, testFramework,
        idBased, executorId, runnerId, externalSystemInfo, executionConsoleKind, runnerLayoutUiModel?.deepClonePolymorphic(),
        processId, contentToolWindowId, consoleTextControlId, languageConsoleBeControl?.deepClonePolymorphic(),
        portForwarding?.deepClonePolymorphic(), _exitCode.deepClonePolymorphic(), _consoleOutput.deepClonePolymorphic(),
        _guestInput.deepClonePolymorphic(), _terminateFromFrontend.deepClonePolymorphic())
  }

  /**
   * Serves as the marshaller for this type, so other models and ctx.serializers can read and write
   * it through the companion object.
   */
  companion object : IMarshaller<BackendRunProcessModel> {
    override val _type: KClass<BackendRunProcessModel> = BackendRunProcessModel::class

    /**
     * Fields are read in exactly the order write emits them; reading one out of order would shift
     * every later value in the buffer.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BackendRunProcessModel {
      // The id comes first and is attached through withId at the end, so the rebuilt model keeps
      // the sender's identity.
      val _id = RdId.read(buffer)
      val executionId: Long
      executionId = buffer.readLong()
      val displayName: String
      displayName = buffer.readString()
      val configurationTypeId: String
      configurationTypeId = buffer.readString()
      val configurationName: String
      configurationName = buffer.readString()
      val testFramework: String
      testFramework = buffer.readString()
      val idBased: Boolean
      idBased = buffer.readBool()
      val executorId: String
      executorId = buffer.readString()
      val runnerId: String
      runnerId = buffer.readString()
      val externalSystemInfo: ExternalSystemInfo?
      val externalSystemInfo_is_not_null = buffer.readBoolean()
      // Nullable values start with a flag: if it is false, the result is null and nothing more is
      // consumed for that field; if it is true, the nested marshaller reads the value.
      externalSystemInfo = if (externalSystemInfo_is_not_null) ExternalSystemInfo.read(ctx, buffer) else null
      val executionConsoleKind: ExecutionConsoleKind
      // Reads the ordinal written by write, so reordering the enum's constants changes which kind
      // a stored number means.
      executionConsoleKind = buffer.readEnum<ExecutionConsoleKind>()
      val runnerLayoutUiModel: RunnerLayoutUiModel?
      val runnerLayoutUiModel_is_not_null = buffer.readBoolean()
      runnerLayoutUiModel = if (runnerLayoutUiModel_is_not_null) RunnerLayoutUiModel.read(ctx, buffer) else null
      val processId: Int
      processId = buffer.readInt()
      val contentToolWindowId: String?
      val contentToolWindowId_is_not_null = buffer.readBoolean()
      contentToolWindowId = if (contentToolWindowId_is_not_null) buffer.readString() else null
      val consoleTextControlId: TextControlId?
      val consoleTextControlId_is_not_null = buffer.readBoolean()
      consoleTextControlId = if (consoleTextControlId_is_not_null) TextControlId.read(ctx, buffer) else null
      val languageConsoleBeControl: BeControl?
      val languageConsoleBeControl_is_not_null = buffer.readBoolean()
      // Read polymorphically, because the declared type BeControl may arrive as a subtype that the
      // serializer registry resolves.
      languageConsoleBeControl = if (languageConsoleBeControl_is_not_null) ctx.serializers.readPolymorphic(ctx, buffer, BeControl) else null
      val portForwarding: SessionPortForwarding?
      val portForwarding_is_not_null = buffer.readBoolean()
      portForwarding = if (portForwarding_is_not_null) SessionPortForwarding.read(ctx, buffer) else null
      // The four reactive members come last, in the same order write uses: exit code, output,
      // input, terminate.
      val _exitCode = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
      val _consoleOutput = RdSignal.read(ctx, buffer, CodeWithMeOutputMessage)
      val _guestInput = RdSignal.read(ctx, buffer, FrameworkMarshallers.String)
      val _terminateFromFrontend = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
      // The private constructor takes the already-read members instead of creating new ones, and
      // the init block still configures them.
      return BackendRunProcessModel(executionId, displayName, configurationTypeId, configurationName, testFramework,
          idBased, executorId, runnerId, externalSystemInfo, executionConsoleKind, runnerLayoutUiModel, processId,
          contentToolWindowId, consoleTextControlId, languageConsoleBeControl, portForwarding, _exitCode, _consoleOutput,
          _guestInput, _terminateFromFrontend).withId(_id)
    }

    /**
     * Mirrors read field by field; the value's rdid is written first.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BackendRunProcessModel) {
      value.rdid.write(buffer)
      buffer.writeLong(value.executionId)
      buffer.writeString(value.displayName)
      buffer.writeString(value.configurationTypeId)
      buffer.writeString(value.configurationName)
      buffer.writeString(value.testFramework)
      buffer.writeBool(value.idBased)
      buffer.writeString(value.executorId)
      buffer.writeString(value.runnerId)
      val externalSystemInfo = value.externalSystemInfo
      // Example: a null externalSystemInfo becomes the single flag false, while a non-null one
      // becomes true followed by the nested encoding.
      if (externalSystemInfo == null) {
        buffer.writeBoolean(false)
      } else {
        buffer.writeBoolean(true)
        ExternalSystemInfo.write(ctx, buffer, externalSystemInfo)
      }
      // The enum is written as its ordinal Int; for example, a constant declared third is written
      // as 2.
      buffer.writeInt(value.executionConsoleKind.ordinal)
      val runnerLayoutUiModel = value.runnerLayoutUiModel
      if (runnerLayoutUiModel == null) {
        buffer.writeBoolean(false)
      } else {
        buffer.writeBoolean(true)
        RunnerLayoutUiModel.write(ctx, buffer, runnerLayoutUiModel)
      }
      buffer.writeInt(value.processId)
      val contentToolWindowId = value.contentToolWindowId
      if (contentToolWindowId == null) {
        buffer.writeBoolean(false)
      } else {
        buffer.writeBoolean(true)
        buffer.writeString(contentToolWindowId)
      }
      val consoleTextControlId = value.consoleTextControlId
      if (consoleTextControlId == null) {
        buffer.writeBoolean(false)
      } else {
        buffer.writeBoolean(true)
        TextControlId.write(ctx, buffer, consoleTextControlId)
      }
      val languageConsoleBeControl = value.languageConsoleBeControl
      if (languageConsoleBeControl == null) {
        buffer.writeBoolean(false)
      } else {
        buffer.writeBoolean(true)
        // Polymorphic writing matches readPolymorphic in read, so the concrete subtype can be
        // rebuilt on the other side.
        ctx.serializers.writePolymorphic(ctx, buffer, languageConsoleBeControl)
      }
      val portForwarding = value.portForwarding
      if (portForwarding == null) {
        buffer.writeBoolean(false)
      } else {
        buffer.writeBoolean(true)
        SessionPortForwarding.write(ctx, buffer, portForwarding)
      }
      // The reactive members are written after all plain fields, in the order read expects.
      RdOptionalProperty.write(ctx, buffer, value._exitCode)
      RdSignal.write(ctx, buffer, value._consoleOutput)
      RdSignal.write(ctx, buffer, value._guestInput)
      RdSignal.write(ctx, buffer, value._terminateFromFrontend)
    }
  }
}
