package com.jetbrains.php.lang.inspections.reference;

import com.intellij.codeInspection.lang.GlobalInspectionContextExtension;
import com.intellij.codeInspection.lang.InspectionExtensionsFactory;
import com.intellij.codeInspection.lang.RefManagerExtension;
import com.intellij.codeInspection.reference.RefManager;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the global inspection machinery its PHP parts: the PHP nodes of the reference graph and the PHP searches
 * of a run.
 */
public class PhpInspectionExtensionsFactory extends InspectionExtensionsFactory {
  @Override
  public @NotNull GlobalInspectionContextExtension<?> createGlobalInspectionContextExtension() {
    // A new one on each call, so the queued searches of one context are not shared with another.
    return new PhpGlobalInspectionContext();
  }

  @Override
  public @NotNull RefManagerExtension<?> createRefManagerExtension(@NotNull RefManager refManager) {
    // Wraps the given manager, which adds the PHP nodes to that manager's graph.
    return new PhpRefManagerImpl(refManager);
  }
}
