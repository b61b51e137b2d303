// Stand-in for the diagram plug-in's SupersProvider: the "show supertypes" elements provider.
package com.intellij.diagram.extras.providers;

import com.intellij.diagram.DiagramElementsProvider;

public abstract class SupersProvider<T> implements DiagramElementsProvider<T> {
}
