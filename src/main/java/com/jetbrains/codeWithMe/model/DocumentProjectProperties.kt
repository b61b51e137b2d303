/*
 * Attaches two reactive, nullable properties, a project scope and a foreground color key, to a
 * keyed document extension and marshals them for the rd protocol. Callers use the public
 * constructor, which starts both properties at null. read uses the private constructor to adopt
 * properties that were already deserialized. Both paths register the properties as bindable
 * children under fixed names. The companion's nullable serializers are shared by new and
 * deserialized properties.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.ColorKeyModel
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Document extension carrying project properties (scope, foreground color) of a document.
 */
class DocumentProjectProperties private constructor(
  private val _scope: RdProperty<RdProjectScope?>,
  private val _foregroundColor: RdProperty<ColorKeyModel?>,
  key: String
) : DocumentExtension(key) {
  /**
   * Exposed as IProperty so callers can read, set and observe values while the concrete RdProperty
   * stays private.
   */
  val scope: IProperty<RdProjectScope?> get() = _scope
  val foregroundColor: IProperty<ColorKeyModel?> get() = _foregroundColor

  /**
   * Runs for both constructors, so deserialized properties get the same settings and child
   * registration as freshly created ones.
   */
  init {
    _scope.optimizeNested = true
    _foregroundColor.optimizeNested = true
    bindableChildren.add("scope" to _scope)
    bindableChildren.add("foregroundColor" to _foregroundColor)
  }
  
  constructor(key: String) : this(
    RdProperty<RdProjectScope?>(null, __RdProjectScopeNullableSerializer),
    RdProperty<ColorKeyModel?>(null, __ColorKeyModelNullableSerializer),
    key
  )

  companion object : IMarshaller<DocumentProjectProperties> {
    override val _type: KClass<DocumentProjectProperties> = DocumentProjectProperties::class

    private val __RdProjectScopeNullableSerializer: ISerializer<RdProjectScope?> = RdProjectScope.nullable()
    // ColorKeyModel is wrapped in AbstractPolymorphic so that values are serialized
    // polymorphically, while RdProjectScope uses its own serializer directly.
    private val __ColorKeyModelNullableSerializer: ISerializer<ColorKeyModel?> = AbstractPolymorphic(ColorKeyModel).nullable()

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DocumentProjectProperties {
      val _id = RdId.read(buffer)
      val key = buffer.readString()
      // The order must match write: id and key first, then scope, then color.
      val _scope = RdProperty.read(ctx, buffer, __RdProjectScopeNullableSerializer)
      val _foregroundColor = RdProperty.read(ctx, buffer, __ColorKeyModelNullableSerializer)
      return DocumentProjectProperties(_scope, _foregroundColor, key).withId(_id)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DocumentProjectProperties)  {
      value.rdid.write(buffer)
      buffer.writeString(value.key)
      RdProperty.write(ctx, buffer, value._scope)
      RdProperty.write(ctx, buffer, value._foregroundColor)
    }
  }

  /**
   * Each property is copied through deepClonePolymorphic instead of being shared, so the clone
   * owns separate RdProperty instances.
   */
  override fun deepClone(): DocumentProjectProperties = DocumentProjectProperties(_scope.deepClonePolymorphic(), _foregroundColor.deepClonePolymorphic(), key)

  override fun print(printer: PrettyPrinter) {
    printer.println("DocumentProjectProperties (")
    printer.indent {
      print("scope = "); _scope.print(printer); println()
      print("foregroundColor = "); _foregroundColor.print(printer); println()
      print("key = "); key.print(printer); println()
    }
    printer.print(")")
  }
}
