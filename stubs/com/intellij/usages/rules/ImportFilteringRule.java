// Stand-in for the IDE platform's ImportFilteringRule: the language rule hiding usages inside import statements.
package com.intellij.usages.rules;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ImportFilteringRule implements UsageFilteringRule {
  public static final ExtensionPointName<ImportFilteringRule> EP_NAME = new ExtensionPointName<>("com.intellij.importFilteringRule");

  @Override
  public final String getRuleId() { return "UsageFiltering.Imports"; }
}
