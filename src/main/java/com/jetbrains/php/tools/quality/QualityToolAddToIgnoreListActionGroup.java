/*
 * Defines an action group that hides itself whenever it has no visible child actions.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class QualityToolAddToIgnoreListActionGroup extends DefaultActionGroup {
  public QualityToolAddToIgnoreListActionGroup() {
    getTemplatePresentation().setHideGroupIfEmpty(true);
  }
}
