/*
 * An action group shown with the PHP test-file icon; it is hidden in the Go to Action popup and
 * otherwise updated like any non-trivial group.
 */
package com.jetbrains.php.phpunit.codeGeneration;

import com.intellij.ide.actions.NonTrivialActionGroup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpIcons;

import org.jetbrains.annotations.NotNull;

public final class PhpNewTestGroup extends NonTrivialActionGroup {

  public PhpNewTestGroup() {
    // createLazy defers obtaining the icon until the presentation first needs it.
    getTemplatePresentation().setIcon(IconLoader.createLazy(() -> PhpIcons.PHP_TEST_FILE));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // hidden in the "Go to Action" popup
    if (StringUtil.equals(e.getPlace(), "GoToAction")) {
      e.getPresentation().setVisible(false);
    }
    else {
      super.update(e);
    }
  }
}
