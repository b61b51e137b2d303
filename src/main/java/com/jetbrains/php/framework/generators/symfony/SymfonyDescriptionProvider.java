/*
 * Connects Symfony to the generic framework command-line support. Its user data is VersionedData,
 * which holds path and interpreter data plus a Symfony version. That data comes from the path
 * dialog for a new setup, or from a saved configuration through parseUserData. Building the
 * description and listing the commands are left to SymfonyUtils.
 */
package com.jetbrains.php.framework.generators.symfony;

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
import com.jetbrains.php.framework.generators.symfonycomponent.SymfonyComponentUtils;
import com.jetbrains.php.framework.ui.FrameworkPathDialog;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymfonyDescriptionProvider extends AbstractFrameworkDescriptionProvider<SymfonyDescriptionProvider.VersionedData> {

  /**
   * SymfonyCommandLineComposerConfig matches registered commands against this id, and it is also
   * written into each Symfony description.
   */
  @NonNls public static final String SYMFONY_FRAMEWORK_ID = "com.symfony";

  @Override
  public FrameworkDescription getFrameworkDescription(VersionedData symfonyData) {
    return SymfonyUtils.getSymfonyFrameworkDescription(symfonyData);
  }

  @Override
  public List<FrameworkCommand> getFrameworkCommands(VersionedData symfonyData, @Nullable Project project, @NotNull ProgressIndicator pi)
    throws FrameworkDescriptionProvider.FrameworkExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    // Only ExecutionException is wrapped into the provider's exception type. Parse exceptions pass
    // through as they are.
    try {
      return SymfonyUtils.getFrameworkCommands(symfonyData, project, pi);
    }
    catch (ExecutionException e) {
      throw new FrameworkDescriptionProvider.FrameworkExecutionException(e);
    }
  }

  @NotNull
  @Override
  public String getFrameworkName() {
    return getFrameworkNameText();
  }

  @Override
  public VersionedData getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
    SymfonyPathDialog dialog = SymfonyPathDialog.getInstance(project);
    // Cancelling the dialog throws instead of returning null, so callers never get VersionedData
    // from a dismissed dialog.
    if (!dialog.showAndGet()) {
      throw new RunCanceledByUserException();
    }
    return new VersionedData(dialog.getData(), dialog.getVersion());
  }

  @Override
  public String getFrameworkId() {
    return SYMFONY_FRAMEWORK_ID;
  }

  @Override
  public VersionedData parseUserData(FrameworkConfigurationDescription framework) {
    // Rebuilds the user data from a saved configuration. The path and interpreter come back from
    // the invoke text, and the version comes from the description's extra data.
    final String invokeText = framework.getInvokeText();
    final FrameworkPathDialog.Data data = FrameworkPathDialog.Data.parseInvokeText(invokeText);
    final SymfonyVersion version = SymfonyComponentUtils.deserializeFromExtraData(framework.getFramework().getExtraData());
    return new VersionedData(data, version);
  }

  /**
   * Holds values that do not change after construction. When the version is null,
   * SymfonyUtils.getFrameworkCommands asks the executable for its version with -V.
   */
  static final class VersionedData {
    private final SymfonyVersion myVersion;
    private final FrameworkPathDialog.Data myData;

    VersionedData(FrameworkPathDialog.Data data, SymfonyVersion version) {
      myData = data;
      myVersion = version;
    }

    public SymfonyVersion getVersion() {
      return myVersion;
    }

    public FrameworkPathDialog.Data getData() {
      return myData;
    }
  }


  /**
   * Static, so callers without a provider instance, such as SymfonyCommandLineComposerConfig and
   * SymfonyUtils, use the same display name.
   */
  public static String getFrameworkNameText() {
    return FrameworkBundle.message("framework.symfony.name.symfony");
  }
}
