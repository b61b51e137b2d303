// Stand-in for the IDE platform's StructureViewBuilder: makes the structure view of a file.
package com.intellij.ide.structureView;

/**
 * Declares no methods here, while the platform's declares createStructureView.
 */
public interface StructureViewBuilder {
}
