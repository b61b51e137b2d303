/*
 * Matches text typed by the user against a list of framework commands and keeps the result for
 * later lookups. countInputData scans the enabled commands once and notes two things: the longest
 * command that the input fully contains, and every command that the input either contains or is a
 * prefix of. findCommand then picks a command from that stored result. All fields are final and
 * are set only by the private constructor.
 */
package com.jetbrains.php.framework;

import com.jetbrains.php.framework.data.FrameworkCommand;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameworkCurrentInputData {
  private final String userInput;
  private final FrameworkCommand strictMatchingCommand;
  /**
   * This holds both kinds of match: commands that the input begins with, and commands that begin
   * with the input.
   */
  private final List<? extends FrameworkCommand> matchingCommands;

  private FrameworkCurrentInputData(@NotNull String userInput,
                                    @Nullable FrameworkCommand strictMatchingCommand,
                                    @NotNull List<? extends FrameworkCommand> matchingCommands) {
    this.userInput = userInput;
    this.strictMatchingCommand = strictMatchingCommand;
    this.matchingCommands = matchingCommands;
  }

  /**
   * Returns the strict match when allowed and present. Otherwise a candidate is returned only if
   * it is the sole one. When userTextMustContainCommand is set, the input must also start with
   * that candidate's trimmed text. For example, input "cache" with the single candidate
   * "cache:clear" gives null. Two or more candidates always give null.
   */
  @Nullable
  public FrameworkCommand findCommand(boolean returnStrictMatchIfFound, boolean userTextMustContainCommand) {
    if (returnStrictMatchIfFound && strictMatchingCommand != null) return strictMatchingCommand;
    if (matchingCommands.size() == 1 && (!userTextMustContainCommand || userInput.startsWith(matchingCommands.get(0).getAliasedBasicText().trim()))) {
      return matchingCommands.get(0);
    }
    return null;
  }

  public static @NotNull FrameworkCurrentInputData countInputData(
    String userText,
    List<? extends FrameworkCommand> frameworkCommands
  ) {
    FrameworkCommand strictMatchingCommand = null;

    List<FrameworkCommand> matchingCommands = new ArrayList<>();
    for (FrameworkCommand frameworkCommand : frameworkCommands) {
      if (!frameworkCommand.isEnabled()) continue;
      String aliasedText = frameworkCommand.getAliasedBasicText().trim();
      // The added space stops input "list2" from counting as containing command "list", while
      // "list --raw" does contain it.
      if (userText.equals(aliasedText) || userText.startsWith(aliasedText + " ")) {
        // the longest command fully contained in the user text wins
        if (strictMatchingCommand == null || strictMatchingCommand.getAliasedBasicText().length() < frameworkCommand.getAliasedBasicText().length()) {
          // The lengths compared here are of the untrimmed text. When two lengths are equal, the
          // command that comes earlier in the list is kept.
          strictMatchingCommand = frameworkCommand;
        }
        matchingCommands.add(frameworkCommand);
      }
      else if (aliasedText.startsWith(userText)) {
        // Here the input is a prefix of the command, as "cache:c" is of "cache:clear". An empty
        // input therefore puts every enabled command in the list.
        matchingCommands.add(frameworkCommand);
      }
    }
    return new FrameworkCurrentInputData(userText, strictMatchingCommand, matchingCommands);
  }
}
