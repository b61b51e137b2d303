// Stand-in for com.intellij.psi.impl.source.tree.injected.InjectionBackgroundSuppressor: marks injection hosts whose injected code gets no background colour.
package com.intellij.psi.impl.source.tree.injected;

public interface InjectionBackgroundSuppressor {
}
