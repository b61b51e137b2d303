// Stand-in for the IDE platform's FileStructureGroupRuleProvider: the "fileStructureGroupRuleProvider" extension grouping usages by enclosing declarations.
package com.intellij.usages.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.rules.UsageGroupingRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileStructureGroupRuleProvider {
  ExtensionPointName<FileStructureGroupRuleProvider> EP_NAME = new ExtensionPointName<>("com.intellij.fileStructureGroupRuleProvider");

  @Nullable UsageGroupingRule getUsageGroupingRule(@NotNull Project project);
}
