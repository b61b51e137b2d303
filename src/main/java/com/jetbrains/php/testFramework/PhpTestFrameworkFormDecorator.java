/*
 * Defines a hook that adjusts a base test framework settings form before it is used, and one
 * implementation of it that attaches a download link to the form.
 */
package com.jetbrains.php.testFramework;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkConfigurableForm;

import org.jetbrains.annotations.NotNull;

public interface PhpTestFrameworkFormDecorator {
  @NotNull
  PhpTestFrameworkConfigurableForm decorate(Project project, @NotNull PhpTestFrameworkBaseConfigurableForm form);

  class PhpDownloadableTestFormDecorator implements PhpTestFrameworkFormDecorator {
    @NlsSafe
    private final String myDownloadLink;

    public PhpDownloadableTestFormDecorator(@NlsSafe String downloadLink) {
      myDownloadLink = downloadLink;
    }

    @Override
    @NotNull
    public PhpTestFrameworkConfigurableForm decorate(Project project, @NotNull PhpTestFrameworkBaseConfigurableForm form) {
      // Changes the passed form in place and returns that same instance rather than wrapping it.
      form.setDownloadLink(myDownloadLink);
      return form;
    }
  }
}
