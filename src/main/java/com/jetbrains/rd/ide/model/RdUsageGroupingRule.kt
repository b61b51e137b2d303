/*
 * Describes one usage grouping rule as a bindable rd model object: ten plain values fixed at
 * construction, plus an enabled flag held in an optional reactive property. The companion
 * marshaller reads and writes every field in one fixed order. Read rebuilds the object through the
 * private constructor so that the deserialized enabled property and the sent RdId are kept. The
 * public constructor instead creates a fresh, empty enabled property. Both init blocks then mark
 * that property for nested optimization and register it as the only bindable child.
 */
package com.jetbrains.rd.ide.model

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
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private primary constructor takes the enabled property ready-made; read and deepClone call
 * it with a property that already exists.
 */
class RdUsageGroupingRule private constructor(
  val id: String,
  val groupingRuleName: String,
  val icon: IconModel?,
  val rank: Int,
  val isSeparable: Boolean,
  private val _enabled: RdOptionalProperty<Boolean>,
  val isNavigateable: Boolean,
  val configurable: Boolean,
  val priorityDependsOnUsages: Boolean,
  val groupingActionId: String?,
  val groupingActionInverted: Boolean
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<RdUsageGroupingRule> {
    override val _type: KClass<RdUsageGroupingRule> = RdUsageGroupingRule::class
    
    /**
     * Fields must be read in exactly the order write emits them, because swapping any two would
     * misread every later byte. The RdId comes first and is attached last through withId.
     */
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageGroupingRule  {
      val _id = RdId.read(buffer)
      val id = buffer.readString()
      val groupingRuleName = buffer.readString()
      // A leading flag tells whether an icon follows, matching writeNullable in write. The icon is
      // read polymorphically so its concrete subtype survives the round trip.
      val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) else null
      val rank = buffer.readInt()
      val isSeparable = buffer.readBool()
      val _enabled = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
      val isNavigateable = buffer.readBool()
      val configurable = buffer.readBool()
      val priorityDependsOnUsages = buffer.readBool()
      // For a null groupingActionId, write emits only a false flag, so this yields null without
      // reading a string.
      val groupingActionId = if (buffer.readBoolean()) buffer.readString() else null
      val groupingActionInverted = buffer.readBool()
      return RdUsageGroupingRule(id, groupingRuleName, icon, rank, isSeparable, _enabled, isNavigateable, configurable, priorityDependsOnUsages, groupingActionId, groupingActionInverted).withId(_id)
    }
    
    /**
     * Mirrors read step for step; rdid goes first so the reader can restore the same identity.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageGroupingRule)  {
      value.rdid.write(buffer)
      buffer.writeString(value.id)
      buffer.writeString(value.groupingRuleName)
      buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
      buffer.writeInt(value.rank)
      buffer.writeBool(value.isSeparable)
      RdOptionalProperty.write(ctx, buffer, value._enabled)
      buffer.writeBool(value.isNavigateable)
      buffer.writeBool(value.configurable)
      buffer.writeBool(value.priorityDependsOnUsages)
      buffer.writeNullable(value.groupingActionId) { buffer.writeString(it) }
      buffer.writeBool(value.groupingActionInverted)
    }
    
    
  }
  //field
  val enabled get() = _enabled as IOptProperty<Boolean>
  /**
   * This is the constructor for callers: enabled starts as an empty optional property using the
   * Boolean marshaller, so it holds no value until one is set or received.
   */
  constructor(
    id: String,
    groupingRuleName: String,
    icon: IconModel?,
    rank: Int,
    isSeparable: Boolean,
    isNavigateable: Boolean,
    configurable: Boolean,
    priorityDependsOnUsages: Boolean,
    groupingActionId: String?,
    groupingActionInverted: Boolean
  ) : this(
    id,
    groupingRuleName,
    icon,
    rank,
    isSeparable,
    RdOptionalProperty(FrameworkMarshallers.Bool),
    isNavigateable,
    configurable,
    priorityDependsOnUsages,
    groupingActionId,
    groupingActionInverted
  )
  
  
  //init
  init {
    _enabled.optimizeNested = true
  }
  
  init {
    // Registering the property under the name enabled ties its binding to this rule's binding; no
    // other field is registered.
    bindableChildren.add("enabled" to _enabled)
  }
  
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdUsageGroupingRule (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("groupingRuleName = "); groupingRuleName.print(printer); println()
      print("icon = "); icon.print(printer); println()
      print("rank = "); rank.print(printer); println()
      print("isSeparable = "); isSeparable.print(printer); println()
      print("enabled = "); _enabled.print(printer); println()
      print("isNavigateable = "); isNavigateable.print(printer); println()
      print("configurable = "); configurable.print(printer); println()
      print("priorityDependsOnUsages = "); priorityDependsOnUsages.print(printer); println()
      print("groupingActionId = "); groupingActionId.print(printer); println()
      print("groupingActionInverted = "); groupingActionInverted.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  override fun deepClone(): RdUsageGroupingRule   {
    // The copy shares id, icon and the other plain values as they are, and deep-clones only the
    // enabled property, so the clone gets its own property; withId is not applied here.
    return RdUsageGroupingRule(
      id,
      groupingRuleName,
      icon,
      rank,
      isSeparable,
      _enabled.deepClonePolymorphic(),
      isNavigateable,
      configurable,
      priorityDependsOnUsages,
      groupingActionId,
      groupingActionInverted
    )
  }
}
