// Stand-in for the diagram plug-in's ImplementationsProvider: the "show implementations" elements provider.
package com.intellij.diagram.extras.providers;

import com.intellij.diagram.DiagramElementsProvider;

public abstract class ImplementationsProvider<T> implements DiagramElementsProvider<T> {
}
