/*
 * Renders one Run Anything list row for a framework command line. It resolves the typed text
 * against the project's framework commands and, when it finds the command, builds a gray hint from
 * the last typed part: option help first, or parameter help as a fallback. It then swaps the row's
 * west component for a highlighted, middle-trimmed command label and appends the shortened hint to
 * that label.
 */
package com.jetbrains.php.framework.runAnything;

import com.intellij.ide.actions.runAnything.items.RunAnythingItemBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.framework.FrameworkCurrentInputData;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDataService;
import com.jetbrains.php.framework.data.FrameworkOption;
import com.jetbrains.php.framework.parsing.UserInputPart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrameworkRunAnythingItem extends RunAnythingItemBase {
  private final Project myProject;
  /**
   * Longer command text is trimmed in the middle to this many characters before highlighting.
   */
  private static final int COMMAND_LENGTH = 60;
  /**
   * Maximum length of the gray hint; a longer hint is cut at the end with an ellipsis.
   */
  private static final int DESCRIPTION_LENGTH = 60;

  public FrameworkRunAnythingItem(@NotNull Project project,
                                  @NotNull String command,
                                  @Nullable Icon icon) {
    super(command, icon);
    myProject = project;
  }

  @Override
  public @NotNull Component createComponent(@Nullable String pattern, boolean isSelected, boolean hasFocus) {
    // The base class builds the row panel, which is expected to use BorderLayout because its west
    // component is replaced below.
    JPanel panel = (JPanel)super.createComponent(pattern, isSelected, hasFocus);

    String commandPattern = getCommand();
    FrameworkDataService dataService = FrameworkDataService.getInstance(
      myProject);
    FrameworkCurrentInputData countedInfo = FrameworkCurrentInputData.countInputData(
      commandPattern, dataService.getCommands());
    FrameworkCommand command = countedInfo.findCommand(true, true);

    StringBuilder description = new StringBuilder();
    // A hint is built only when the typed text begins with the resolved command's aliased basic
    // text, so the parsed parts belong to that command.
    if (command != null && commandPattern.startsWith(command.getAliasedBasicText())) {
      List<UserInputPart> userInputParts = FrameworkUtils.parseCurrentInput(commandPattern, command);
      // Relies on parsing returning at least one part; only the last part, the one being typed,
      // drives the hint.
      UserInputPart lastPart = userInputParts.get(userInputParts.size() - 1);
      appendOptionDescription(command, lastPart, description);

      // Parameter help is used only when the last part produced no option help.
      if (description.length() == 0) {
        appendParamDescription(command, lastPart, description, commandPattern);
      }
    }

    // Built after the hint so the hint can be appended to the same component, right after the
    // command text.
    SimpleColoredComponent commandComponent = replaceCommandComponent(myProject, panel, commandPattern, pattern, isSelected);

    if (description.length() > 0) {
      @NlsSafe String parametersDescription = StringUtil.shortenTextWithEllipsis(description.toString(), DESCRIPTION_LENGTH, 0);
      commandComponent.append(parametersDescription, SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
    }
    return panel;
  }

  private static @NotNull SimpleColoredComponent replaceCommandComponent(@NotNull Project project,
                                                                         @NotNull JPanel panel,
                                                                         @NotNull @NlsContexts.Label String commandPattern,
                                                                         @Nullable String pattern,
                                                                         boolean isSelected) {
    SimpleColoredComponent commandComponent = new SimpleColoredComponent();
    SpeedSearchUtil.appendColoredFragmentForMatcher(
      StringUtil.trimMiddle(commandPattern, COMMAND_LENGTH), commandComponent, SimpleTextAttributes.REGULAR_ATTRIBUTES,
      FrameworkRunAnythingProvider.getMatcher(project, pattern),
      UIUtil.getListBackground(isSelected, true), isSelected);

    // Removing the existing west component keeps the row from holding two command labels.
    Component oldCommandComponent = ((BorderLayout)panel.getLayout()).getLayoutComponent(BorderLayout.WEST);
    if (oldCommandComponent != null) {
      panel.remove(oldCommandComponent);
    }

    panel.add(commandComponent, BorderLayout.WEST);
    return commandComponent;
  }

  private static void appendOptionDescription(@NotNull FrameworkCommand  command,
                                              @NotNull UserInputPart lastpart,
                                              @NotNull StringBuilder description) {

    String lastPartText = lastpart.getText();
    // An empty last part gets no option hint. Otherwise, the first option listed before the
    // parameters whose name or shortcut equals the part exactly supplies its help.
    if (!lastpart.getText().isEmpty()
        && FrameworkRunAnythingProvider.isValidToCompleteOptionPart(command, lastpart)) {
      StreamEx.of(command.getOptionsBeforeParams())
        .findFirst(option -> lastPartText.equals(option.getName()) || lastPartText.equals(option.getShortcut()))
        .map(FrameworkRunAnythingItem::getHelpWithOffset)
        .ifPresent(description::append);
    }
  }

  private static @Nullable String getHelpWithOffset(@NotNull FrameworkOption option) {
    String help = option.getHelp();
    // Options without a value pattern get a leading space so the help does not touch the option
    // text. A null help maps to an empty Optional, so nothing is appended.
    return option.getValuePattern() == null && !StringUtil.isEmpty(help) ? " " + help : help;
  }

  private static void appendParamDescription(@NotNull FrameworkCommand command,
                                             @NotNull UserInputPart lastpart,
                                             @NotNull StringBuilder description,
                                             @NotNull String commandPattern) {
    // The hint appears only while the parameter index is below the command's parameter count; with
    // two parameters, index 2 shows nothing.
    int currentParameterNumber = FrameworkRunAnythingProvider.getParamNumber(lastpart);
    if (currentParameterNumber < command.getParameters().size()) {
      String paramsDescription = FrameworkUtils.getParamsDescription(command, false, currentParameterNumber);
      // When the typed text already ends with a space, leading spaces of the description are
      // trimmed to avoid a double gap.
      description.append(StringUtil.endsWithChar(commandPattern, ' ') ? StringUtil.trimStart(paramsDescription, " ") : paramsDescription);
    }
  }
}
