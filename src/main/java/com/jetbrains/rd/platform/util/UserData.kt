package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import java.util.Collections
import java.util.WeakHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept with the object it belongs to: in the object's user data when it holds user data, else beside the object for as
 * long as the object lives. The key is named after the property.
 */
fun <T : Any> userData(): ReadWriteProperty<Any, T?> = object : ReadWriteProperty<Any, T?> {
  // Created on first access and then reused, so this delegate serves one property only.
  private var key: Key<T>? = null
  // Weak keys let the owner be collected; the synchronized wrapper is needed because WeakHashMap
  // is not thread-safe.
  private val values: MutableMap<Any, T> = Collections.synchronizedMap(WeakHashMap())

  private fun key(property: KProperty<*>): Key<T> = key ?: Key.create<T>(property.name).also { key = it }

  override fun getValue(thisRef: Any, property: KProperty<*>): T? =
    if (thisRef is UserDataHolder) thisRef.getUserData(key(property)) else values[thisRef]

  override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
    // Setting null removes the entry rather than storing a null.
    if (thisRef is UserDataHolder) thisRef.putUserData(key(property), value)
    else if (value == null) values.remove(thisRef)
    else values[thisRef] = value
  }
}
