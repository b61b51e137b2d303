/*
 * Defines a bindable model with two reactive properties: a nullable active
 * configuration-and-platform, and an optional list of configurations-and-platforms. The companion
 * marshaller writes the RdId and then both properties, and reads them back in the same order. The
 * init block marks both properties and registers them as named bindable children, so binding this
 * object also reaches them. The no-argument constructor starts the active value at null and leaves
 * the list unset, and deepClone builds a new instance from polymorphic clones of both properties.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdSolutionProperties private constructor(
  private val _activeConfigurationPlatform: RdProperty<RdConfigurationAndPlatform?>,
  private val _configurationsAndPlatformsCollection: RdOptionalProperty<List<RdConfigurationAndPlatform>>
) : RdBindableBase() {
  //companion
  
  companion object : IMarshaller<RdSolutionProperties> {
    override val _type: KClass<RdSolutionProperties> = RdSolutionProperties::class
    
    /**
     * Built once from RdConfigurationAndPlatform's marshaller; this one accepts a null element,
     * matching the nullable type of the active property.
     */
    private val __RdConfigurationAndPlatformNullableSerializer = RdConfigurationAndPlatform.nullable()
    /**
     * Serializes the whole list as the optional property's value, so an unset property and an
     * empty list are distinct states.
     */
    private val __RdConfigurationAndPlatformListSerializer = RdConfigurationAndPlatform.list()
    
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionProperties  {
      // Read order must mirror write exactly (id, active value, list); a swap would decode one
      // property's bytes as the other.
      val _id = RdId.read(buffer)
      val _activeConfigurationPlatform = RdProperty.read(ctx, buffer, __RdConfigurationAndPlatformNullableSerializer)
      val _configurationsAndPlatformsCollection = RdOptionalProperty.read(ctx, buffer, __RdConfigurationAndPlatformListSerializer)
      // withId reattaches the RdId read first, so the object keeps the identity the writer had.
      return RdSolutionProperties(_activeConfigurationPlatform, _configurationsAndPlatformsCollection).withId(_id)
    }
    
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionProperties)  {
      value.rdid.write(buffer)
      // Each property writes itself with the serializer it was built with, which is why both
      // serializers live in the companion.
      RdProperty.write(ctx, buffer, value._activeConfigurationPlatform) 
      RdOptionalProperty.write(ctx, buffer, value._configurationsAndPlatformsCollection) 
    }
    
    
  }
  //fields
  val activeConfigurationPlatform: IProperty<RdConfigurationAndPlatform?> get() = _activeConfigurationPlatform
  val configurationsAndPlatformsCollection: IOptProperty<List<RdConfigurationAndPlatform>> get() = _configurationsAndPlatformsCollection
  //initializer
  init {
    // Set in init, before registration below, so every constructor path gets the flag, including
    // read and deepClone.
    _activeConfigurationPlatform.optimizeNested = true
    _configurationsAndPlatformsCollection.optimizeNested = true
    
    // The string names are the keys under which the children are bound; each property is
    // registered once.
    bindableChildren.add("activeConfigurationPlatform" to _activeConfigurationPlatform)
    bindableChildren.add("configurationsAndPlatformsCollection" to _configurationsAndPlatformsCollection)
  }
  //secondary constructor
  constructor() : this(
    RdProperty<RdConfigurationAndPlatform?>(null, __RdConfigurationAndPlatformNullableSerializer),
    RdOptionalProperty<List<RdConfigurationAndPlatform>>(__RdConfigurationAndPlatformListSerializer)
  )
  
  //pretty print
  override fun print(printer: PrettyPrinter)  {
    printer.println("RdSolutionProperties (")
    printer.indent {
      print("activeConfigurationPlatform = "); _activeConfigurationPlatform.print(printer); println()
      print("configurationsAndPlatformsCollection = "); _configurationsAndPlatformsCollection.print(printer); println()
    }
    printer.print(")")
  }
  //deepClone
  @Suppress("UNCHECKED_CAST")
  override fun deepClone(): RdSolutionProperties   {
    // No withId here, so the clone does not carry this object's rdid.
    return RdSolutionProperties(
      _activeConfigurationPlatform.deepClonePolymorphic(),
      _configurationsAndPlatformsCollection.deepClonePolymorphic()
    )
  }
}
