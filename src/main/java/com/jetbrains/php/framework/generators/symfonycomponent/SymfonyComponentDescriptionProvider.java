/*
 * Joins the Symfony component framework to the generic framework provider. It asks the user for a
 * ComponentData through the dialog, and it rebuilds one from a stored configuration. It then uses
 * SymfonyComponentUtils to turn that data into a framework description and the list of commands.
 * Cancelling the dialog stops the flow with RunCanceledByUserException, and execution failures
 * reach callers as the provider's own exception type.
 */
package com.jetbrains.php.framework.generators.symfonycomponent;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymfonyComponentDescriptionProvider extends AbstractFrameworkDescriptionProvider<ComponentData> {

  /**
   * Returned by getFrameworkId and passed into every FrameworkDescription this provider builds.
   */
  @NonNls
  public static final String FRAMEWORK_ID = "com.symfony.component";

  @Override
  public FrameworkDescription getFrameworkDescription(ComponentData userData) {
    return SymfonyComponentUtils.getFrameworkDescription(userData.getPath(), userData.getAlias(), getFrameworkNameText(), FRAMEWORK_ID, userData.getVersion());
  }

  @Override
  public List<FrameworkCommand> getFrameworkCommands(ComponentData userData, @Nullable Project project, @NotNull ProgressIndicator pi)
    throws FrameworkDescriptionProvider.FrameworkExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    // The description is built first because each FrameworkCommand is constructed with the
    // framework it belongs to.
    FrameworkDescription frameworkDescription = getFrameworkDescription(userData);
    try {
      return SymfonyComponentUtils.getFrameworkCommands(userData.getPath(), project, userData.getVersion(), pi, frameworkDescription);
    }
    catch (ExecutionException e) {
      // ExecutionException from running the console is wrapped into the checked type this method
      // declares, so callers handle only provider exceptions.
      throw new FrameworkDescriptionProvider.FrameworkExecutionException(e);
    }
  }

  @Override
  @NotNull
  public String getFrameworkName() {
    String frameworkNameText = getFrameworkNameText();
    return frameworkNameText;
  }

  @Override
  public ComponentData getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
    SymfonyComponentDataDialog dialog = SymfonyComponentDataDialog.getInstance(project);
    // showAndGet returns false when the dialog is cancelled. Throwing here means no half-filled
    // ComponentData is returned.
    if (!dialog.showAndGet()) {
      throw new RunCanceledByUserException();
    }
    return dialog.getData();
  }

  @Override
  public String getFrameworkId() {
    return FRAMEWORK_ID;
  }

  @Override
  public ComponentData parseUserData(FrameworkConfigurationDescription framework) {
    final String alias = framework.getAlias();
    // This is the reverse of what was saved. The prefix is parsed back from the configuration's
    // invoke text, the alias is taken as stored, and the version is read from the extra data.
    return ComponentData.create(SymfonyComponentUtils.parseInvokeText(framework), alias,
                                SymfonyComponentUtils.deserializeFromExtraData(framework.getFramework().getExtraData()));
  }

  /**
   * Localized name shared by getFrameworkName and the framework description.
   */
  public static String getFrameworkNameText() {
    return FrameworkBundle.message("framework.symfony.component.name");
  }
}
