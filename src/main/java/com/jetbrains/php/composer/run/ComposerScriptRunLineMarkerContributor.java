/*
 * Adds a run gutter marker to script keys in composer.json: a leaf element gets a marker only when
 * it sits in a composer.json file and is the key of a property that ComposerConfigUtils resolves
 * to a script name. The marker offers two actions, one to run that script and one to create a run
 * configuration from it.
 */
package com.jetbrains.php.composer.run;

import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerScriptRunLineMarkerContributor extends RunLineMarkerContributor {
  @Override
  @Nullable
  public Info getInfo(@NotNull PsiElement element) {
    if (element instanceof LeafPsiElement) {
      // Elements outside a composer.json file get no marker, and the property lookup below is
      // skipped for them.
      if (ComposerConfigUtils.getContainingComposerJsonFile(element) == null) {
        return null;
      }

      // Passing false makes the search start at the element itself instead of its parent.
      JsonProperty property = PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
      if (ComposerConfigUtils.isPropertyKey(element, property) && ComposerConfigUtils.getScriptName(property) != null) {

        AnAction createAction = new ComposerScriptCreateFromContextAction();
        AnAction runAction = new ComposerScriptRunFromContextAction(DefaultRunExecutor.getRunExecutorInstance());
        // The run action is listed before the create action, and every marker shows the same "Run
        // Script" tooltip whatever element it is on.
        return new Info(AllIcons.RunConfigurations.TestState.Run, new AnAction[]{runAction, createAction}, psiElement -> "Run Script");
      }
    }
    return null;
  }
}
