// Stand-in for the IDE platform's AtomicBooleanProperty.
package com.intellij.openapi.observable.properties

class AtomicBooleanProperty(initial: Boolean) : SimpleProperty<Boolean>({ initial })
