/*
 * Recognizes Rector config files and marks them with a run gutter icon. A PHP file counts as a
 * Rector config when a return statement at file level returns a closure with exactly one parameter
 * whose type converts to ContainerConfigurator or RectorConfig. getInfo applies this test at the
 * return keyword and offers the executor actions. isFromRectorConfigFile and
 * isRectorConfigurationType are reused by the run configuration producer, both to choose settings
 * and to detect paths configured inside the file.
 */
package com.jetbrains.php.rector.run;

import com.intellij.execution.lineMarker.ExecutorAction;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.rector.RectorBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RectorRunLineMarkerContributor extends RunLineMarkerContributor {
  private static final String RECTOR_CONTAINER_CONFIGURATOR_FQN = "\\Symfony\\Component\\DependencyInjection\\Loader\\Configurator\\ContainerConfigurator";
  private static final String RECTOR_NEW_CONTAINER_CONFIG_FQN = "\\Rector\\Config\\RectorConfig";
  public static final PhpType RECTOR_NEW_CONTAINER_CONFIG_TYPE = PhpType.from(RECTOR_NEW_CONTAINER_CONFIG_FQN);
  /**
   * Holds both accepted class names and serves as the target of the convertibility check in
   * isRectorConfigurationType.
   */
  private static final PhpType RECTOR_CONTAINER_CONFIGURATOR_TYPE =
    PhpType.from(RECTOR_CONTAINER_CONFIGURATOR_FQN, RECTOR_NEW_CONTAINER_CONFIG_FQN);

  @Override
  public @Nullable Info getInfo(@NotNull PsiElement element) {
    // Only leaf tokens are considered, so the marker is anchored on the return keyword itself.
    if (!(element instanceof LeafPsiElement)) {
      return null;
    }
    if (PhpPsiUtil.isOfType(element, PhpTokenTypes.kwRETURN)) {
      PsiElement parent = element.getParent();
      PhpType possibleConfigType = getPossibleRectorConfigurationType(parent);
      if (isRectorConfigurationType(element.getProject(), possibleConfigType)) {
        return new Info(AllIcons.RunConfigurations.TestState.Run, e -> RectorBundle.message("rector.run.line.marker.name"), ExecutorAction.getActions());
      }
    }
    return null;
  }

  public static boolean isFromRectorConfigFile(@Nullable PsiElement element) {
    if (element == null) return false;
    PsiFile file = element.getContainingFile();
    if (file instanceof PhpFile) {
      PsiElement firstChild = ((PhpFile)file).getFirstPsiChild();
      // Looks for the config's return statement starting from the file's first PSI child.
      PhpReturn returnElement = PhpPsiUtil.getChildByCondition(firstChild, PhpReturn.class::isInstance);
      if (returnElement != null) {
        PhpType possibleConfigType = getPossibleRectorConfigurationType(returnElement);
        if (isRectorConfigurationType(element.getProject(), possibleConfigType)) {
          return true;
        }
      }
    }
    return false;
  }

  public static @NotNull PhpType getPossibleRectorConfigurationType(@Nullable PsiElement e) {
    PhpReturn phpReturn = ObjectUtils.tryCast(e, PhpReturn.class);
    // The grandparent check limits this to returns at file level, not ones inside functions.
    if (phpReturn != null && phpReturn.getParent().getParent() instanceof PhpFile) {
      PhpExpression argument = ObjectUtils.tryCast(phpReturn.getArgument(), PhpExpression.class);
      // The returned expression must have a single child that is a closure with one parameter. For
      // example, return function (RectorConfig $c) {...}; yields RectorConfig, while a closure
      // with two parameters yields EMPTY.
      if (argument != null && argument.getChildren().length == 1) {
        PhpPsiElement firstPsiChild = argument.getFirstPsiChild();
        if (firstPsiChild instanceof Function && ((Function)firstPsiChild).isClosure()) {
          Parameter[] parameters = ((Function)firstPsiChild).getParameters();
          if (parameters.length == 1) {
            return parameters[0].getType();
          }
        }
      }
      return PhpType.EMPTY;
    }
    return PhpType.EMPTY;
  }

  public static boolean isRectorConfigurationType(@NotNull Project project, @NotNull PhpType type) {
    // An empty type is rejected first, so closure parameters without a type never count as
    // configuration types.
    return !type.isEmpty() && RECTOR_CONTAINER_CONFIGURATOR_TYPE.isConvertibleFromGlobal(project, type);
  }
}
