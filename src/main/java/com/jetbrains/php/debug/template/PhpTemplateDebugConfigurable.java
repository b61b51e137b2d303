/*
 * A settings page for the template debug cache path, left abstract so each template engine
 * supplies its own display name. The Swing form is built on the first createComponent call and
 * reused after that. Until then isModified reports false and apply and reset do nothing. Edits
 * reach PhpTemplateDebugStateService only through the form.
 */
package com.jetbrains.php.debug.template;

import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class PhpTemplateDebugConfigurable implements SearchableConfigurable {
  @NotNull private final Project myProject;
  private final PhpTemplateDebugStateService myService;
  private @Nullable PhpTemplateDebugForm myForm;

  public PhpTemplateDebugConfigurable(@NotNull Project project, @NotNull PhpTemplateDebugStateService service) {
    myProject = project;
    myService = service;
  }

  @Override
  public abstract @Nls String getDisplayName();

  @Override
  public @Nullable JComponent createComponent() {
    // Builds the form once, so later calls return the same panel with its unsaved edits.
    if (myForm == null) {
      myForm = new PhpTemplateDebugForm(myProject, myService);
    }
    return myForm.getContentPane();
  }

  @Override
  public boolean isModified() {
    // With no form yet, nothing can have been edited.
    return myForm == null ? false : myForm.isModified();
  }

  @Override
  public void apply() {
    if (myForm != null) {
      myForm.apply();
    }
  }

  @Override
  public void reset() {
    if (myForm != null) {
      myForm.reset();
    }
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "reference.settings.php.debug.templates";
  }

  @Override
  public @NotNull String getId() {
    return "reference.webide.settings.project.settings.php.debug.templates";
  }

  public boolean isConfigured() {
    // Counts as configured when the path is non-null and non-empty. Unlike the service's
    // isWellConfigured, a path of only spaces passes here.
    return StringUtil.isNotEmpty(myService.getCachePath());
  }
}
