/*
 * Describes one run configuration as an rd protocol model that can be bound and sent between two
 * sides, with plain descriptive values plus two bindable children: a settings editor and an
 * execute call. The companion marshaller writes and reads the fields in one fixed order, and read
 * rebuilds the object through the private constructor with the sender's id. Binding the model also
 * binds the editor and the call because the init block registers both. deepClone gives an unbound
 * copy whose editor and call are cloned in their turn.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeWithMeRunConfigurationModel private constructor(
  val name: String,
  val folderName: String?,
  val icon: com.jetbrains.rd.ide.model.IconModel?,
  val typeId: String,
  val factoryId: String,
  val isExternalSystem: Boolean,
  val isActivateToolWindowBeforeRun: Boolean,
  val editor: SettingsEditorModelBase,
  private val _execute: RdCall<CwmRunConfigurationExecuteArgs, Unit>
) : RdBindableBase() {

  /**
   * Only these two children are registered, so binding this model also binds the editor and the
   * call, while the other fields stay plain values that are sent once.
   */
  init {
    bindableChildren.add("editor" to editor)
    bindableChildren.add("execute" to _execute)
  }

  /**
   * Makes a new, unbound call that takes CwmRunConfigurationExecuteArgs and returns nothing
   * through the Void marshaller; read and deepClone use the private constructor to pass in a call
   * they already have.
   */
  constructor(name: String, folderName: String?, icon: com.jetbrains.rd.ide.model.IconModel?, typeId: String, factoryId: String, isExternalSystem: Boolean, isActivateToolWindowBeforeRun: Boolean, editor: SettingsEditorModelBase  ) : this(
    name,
    folderName,
    icon,
    typeId,
    factoryId,
    isExternalSystem,
    isActivateToolWindowBeforeRun,
    editor,
    RdCall<CwmRunConfigurationExecuteArgs, Unit>(CwmRunConfigurationExecuteArgs, FrameworkMarshallers.Void)
  )

  /**
   * Gives callers the call to invoke or handle while the backing field stays private.
   */
  val execute: RdCall<CwmRunConfigurationExecuteArgs, Unit> get() = _execute

  //companion

  companion object : IMarshaller<CodeWithMeRunConfigurationModel> {
    override val _type: KClass<CodeWithMeRunConfigurationModel> = CodeWithMeRunConfigurationModel::class

    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeWithMeRunConfigurationModel  {
      // The id is read first and applied again through withId at the end, so the rebuilt model
      // keeps the identity it had on the writing side.
      val id = RdId.read(buffer)
      val name = buffer.readString()
      // A presence flag comes before the optional string; false gives null and no string is read.
      val folderName = buffer.readBoolean().let{ if (it) buffer.readString() else null}
      val icon = buffer.readBoolean().let{ if (it) ctx.serializers.readPolymorphic(ctx, buffer, com.jetbrains.rd.ide.model.IconModel) as com.jetbrains.rd.ide.model.IconModel else null}
      val typeId = buffer.readString()
      val factoryId = buffer.readString()
      val isExternalSystem = buffer.readBool()
      val isActiveToolWindowBeforeRun = buffer.readBool()
      // The editor has no presence flag because it is never null; its concrete subtype comes from
      // the polymorphic serializer.
      val editor = ctx.serializers.readPolymorphic(ctx, buffer, SettingsEditorModelBase.Companion) as SettingsEditorModelBase
      val execute = RdCall.read(ctx, buffer, CwmRunConfigurationExecuteArgs, FrameworkMarshallers.Void)
      return CodeWithMeRunConfigurationModel(name, folderName, icon, typeId, factoryId, isExternalSystem, isActiveToolWindowBeforeRun, editor, execute).withId(id)
    }

    /**
     * The write order must match read exactly: id, name, flagged folderName, flagged icon, typeId,
     * factoryId, two booleans, editor, then the call. Reordering any step would shift every later
     * read.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeWithMeRunConfigurationModel)  {
      value.rdid.write(buffer)
      buffer.writeString(value.name)
      buffer.writeNullable(value.folderName) { buffer.writeString(it) }
      buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeString(value.typeId)
      buffer.writeString(value.factoryId)
      buffer.writeBool(value.isExternalSystem)
      buffer.writeBool(value.isActivateToolWindowBeforeRun)
      ctx.serializers.writePolymorphic(ctx, buffer, value.editor)
      RdCall.write(ctx, buffer, value._execute, )
    }

  }

  //pretty print
  override fun print(printer: PrettyPrinter)  {
    // Prints each field on its own indented line inside parentheses, including the execute call.
    printer.println("CodeWithMeRunConfigurationModel (")
    printer.indent {
      print("name = "); name.print(printer); println()
      print("folderName = "); folderName.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("typeId = "); typeId.print(printer); println()
      print("factoryId = "); factoryId.print(printer); println()
      print("isExternalSystem = "); isExternalSystem.print(printer); println()
      print("isActivateToolWindowBeforeRun = "); isActivateToolWindowBeforeRun.print(printer); println()
      print("editor = "); editor.print(printer); println()
      print("execute = "); _execute.print(printer); println()
    }
    printer.print(")")
  }

  //deepClone
  override fun deepClone(): CodeWithMeRunConfigurationModel   {
    // Strings, booleans and the icon are passed on as they are, while the editor and the call are
    // cloned polymorphically; unlike read, there is no withId here.
    return CodeWithMeRunConfigurationModel(
      name,
      folderName,
      icon,
      typeId,
      factoryId,
      isExternalSystem,
      isActivateToolWindowBeforeRun,
      editor.deepClonePolymorphic(),
      _execute.deepClonePolymorphic()
    )
  }
}
