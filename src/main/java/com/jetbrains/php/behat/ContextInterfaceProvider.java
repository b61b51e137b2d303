package com.jetbrains.php.behat;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension point for frameworks that supply their own context interface and step-generation
 * settings for Behat.
 */
public interface ContextInterfaceProvider {
  ExtensionPointName<ContextInterfaceProvider> EP_NAME =
    new ExtensionPointName<>("com.jetbrains.php.behat.gherkinContextProvider");
  /**
   * Used when no registered extension applies to the project.
   */
  BehatContextInterfaceProvider DEFAULT_PROVIDER = new BehatContextInterfaceProvider();

  @Nullable
  PhpClass getContextInterface(@NotNull Project project);

  boolean isApplicable(@NotNull Project project);

  /**
   * When there are several applicable for a project providers, choose the one with greater weight.
   */
  default int getWeight() {
    return 0;
  }

  @NotNull
  static ContextInterfaceProvider chooseContextProvider(@NotNull Project project) {
    final List<ContextInterfaceProvider> list =
      ContainerUtil.filter(EP_NAME.getExtensionList(), (ext) -> ext.isApplicable(project));
    if (ContainerUtil.isEmpty(list)) {
      return DEFAULT_PROVIDER;
    }
    // With ">=", a tie keeps the earlier extension, so registration order decides between equal
    // weights.
    final var provider = list.size() > 1 ? list.stream()
      .reduce((a, b) -> a.getWeight() >= b.getWeight() ? a : b)
      .get() : ContainerUtil.getFirstItem(list);
    // Guards against a null first item, falling back to the default provider.
    return provider != null ? provider : DEFAULT_PROVIDER;
  }

  /**
   * Defines file where to put a generated step.
   */
  @NotNull
  String getDefaultStepFileName();

  @NotNull
  static String chooseDefaultStepName(@NotNull Project project) {
    // Each choose* helper re-runs provider selection, so it reflects the extensions applicable at
    // the time of the call.
    return chooseContextProvider(project).getDefaultStepFileName();
  }

  /**
   * Defines directory to put generated step dir.
   */
  @NotNull
  String getStepDefinitionDirName();

  @NotNull
  static String chooseDirName(@NotNull Project project) {
    return chooseContextProvider(project).getStepDefinitionDirName();
  }

  /**
   * Returns an exception that may be thrown in the generated step.
   */
  @NotNull
  String getDummyStepException();

  @NotNull
  static String chooseDummyStepException(@NotNull Project project) {
    return chooseContextProvider(project).getDummyStepException();
  }

  /**
   * Generates a content for newly generated file.
   */
  @NotNull
  String generateContent(@NotNull Project project, @NotNull String namespace);

  /**
   * Adds additional information to the {@code psiFile} with generated content.
   */
  void tuneGeneratedContent(@NotNull Project project, @NotNull PsiFile psiFile);
}
