/*
 * Supplies a framework description provider for a user-defined command line tool whose alias and
 * invoke text are typed into a dialog instead of being read from the tool itself. The provider
 * shows the dialog and collects CustomFrameworkData. It turns that data into a
 * FrameworkDescription and fetches no commands. parseUserData rebuilds the same data from a saved
 * configuration, so alias and invoke text round-trip between the two.
 */
package com.jetbrains.php.framework.generators.custom;

import com.intellij.execution.RunCanceledByUserException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.FrameworkBundle;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkConfigurationDescription;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.AbstractFrameworkDescriptionProvider;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomUtils {


  public static final FrameworkDescriptionProvider<CustomFrameworkData> DESCRIPTION_PROVIDER =
    new AbstractFrameworkDescriptionProvider<CustomFrameworkData>() {

    @Override
    @NotNull
    public String getFrameworkName() {
      return FrameworkBundle.message("framework.custom.framework.name");
    }

    @Override
    public String getFrameworkId() {
      // The custom tool carries no framework id, so callers get null rather than an identifier.
      return null;
    }

    @Override
    @Nullable
    public CustomFrameworkData getFrameworkUserData(@Nullable Project project) throws RunCanceledByUserException {
      final CustomFrameworkDialog dialog = CustomFrameworkDialog.getInstance(project);

      // Only a confirmed dialog yields data; a cancelled dialog is reported by throwing
      // RunCanceledByUserException rather than by returning null.
      if (dialog.showAndGet()) {
        return dialog.getData();
      }
      throw new RunCanceledByUserException();
    }

    @Override
    public List<FrameworkCommand> getFrameworkCommands(CustomFrameworkData frameworkData,
                                                       @Nullable Project project,
                                                       @NotNull ProgressIndicator pi) {
      // do not fetch commands.
      return Collections.emptyList();
    }

    @Override
    public FrameworkDescription getFrameworkDescription(CustomFrameworkData frameworkData) {
      // The description is built straight from the stored invoke text and alias; the empty first
      // argument, the true flag and the two trailing nulls are passed as written.
      return new FrameworkDescription("", frameworkData.invokeText, frameworkData.alias, true, null, null);
    }

    @Override
    public CustomFrameworkData parseUserData(FrameworkConfigurationDescription framework) {
      // Inverse of getFrameworkDescription: it recovers alias and invoke text from a saved
      // configuration so the tool can be described again.
      return new CustomFrameworkData(framework.getAlias(), framework.getInvokeText());
    }

  };

  private CustomUtils() {
  }

  /**
   * Immutable holder for the two values the custom tool needs; the provider above reads its
   * private fields directly, which the enclosing class allows.
   */
  public static class CustomFrameworkData {
    private final String alias;
    private final String invokeText;

    public CustomFrameworkData(String alias, String invokeText) {
      this.alias = alias;
      this.invokeText = invokeText;
    }
  }

}
