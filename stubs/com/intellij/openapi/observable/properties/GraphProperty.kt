// Stand-in for the IDE platform's GraphProperty (a property of a PropertyGraph).
package com.intellij.openapi.observable.properties

open class GraphProperty<T>(initial: () -> T) : SimpleProperty<T>(initial)
