/*
 * Builds an inspection extension point entirely in code, so that dead-code entry points get their
 * own results view. The constructor sets the presentation class, display name, empty
 * implementation and short names, and the owning plugin descriptor, and instantiateTool supplies a
 * tool that performs no analysis of its own.
 */
package com.jetbrains.php.lang.inspections.deadcode.ui;

import com.intellij.analysis.AnalysisBundle;
import com.intellij.codeInspection.InspectionEP;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.ide.plugins.cl.PluginAwareClassLoader;
import com.intellij.openapi.extensions.DefaultPluginDescriptor;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class PhpDummyEntryPointsEP extends InspectionEP {
  public PhpDummyEntryPointsEP(){
    presentation = PhpEntryPointsPresentation.class.getName();
    displayName = getUnusedSymbolEntryPoints();
    implementationClass = "";
    shortName = "";
    ClassLoader classLoader = PhpDummyEntryPointsEP.class.getClassLoader();
    // The class loader's own descriptor is used when it is plugin-aware; otherwise a default
    // descriptor with id "php" is built around that loader.
    setPluginDescriptor(classLoader instanceof PluginAwareClassLoader loader ? loader.getPluginDescriptor() : (PluginDescriptor)new DefaultPluginDescriptor(PluginId.getId("php"), classLoader));
  }

  @Override
  public @NotNull InspectionProfileEntry instantiateTool() {
    // A new tool is created on each call.
    return new PhpDummyEntryPointsTool();
  }

  public static @Nls String getUnusedSymbolEntryPoints() {
    return AnalysisBundle.message("inspection.dead.code.entry.points.display.name");
  }
}
