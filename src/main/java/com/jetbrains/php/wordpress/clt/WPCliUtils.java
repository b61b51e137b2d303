/*
 * Runs WP-CLI with "cli cmd-dump" and parses the JSON command tree it prints into
 * `FrameworkCommand` entries. It also builds the `FrameworkDescription` those entries belong to.
 * The `wpCliPath` array holds the leading command tokens, one or two of them.
 * `getFrameworkCommands` works in a fixed order: build the description, run the process, check for
 * cancellation, then parse. Both invalid JSON and an empty result become a
 * `FrameworkParseException` that carries the command and the raw output. `getPrimitiveString` and
 * `htmlizeText` are helpers that `WPCommand` uses to read fields and build help text.
 */
package com.jetbrains.php.wordpress.clt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;
import com.jetbrains.php.wordpress.WPBundle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WPCliUtils {
  private static final Logger LOG = Logger.getInstance(WPCliUtils.class);

  private WPCliUtils() {
  }

  static List<FrameworkCommand> getFrameworkCommands(final String[] wpCliPath, @Nullable Project project, @NotNull ProgressIndicator pi)
    throws ExecutionException, FrameworkDescriptionProvider.FrameworkParseException {
    FrameworkDescription wpCliFramework = getWPCliFrameworkDescription(wpCliPath);
    ScriptRunnerUtil.ScriptOutput commandsOutput = getCommandsDescription(wpCliPath, project);
    // Checks the indicator after the process returns, so a cancelled run stops before any parsing.
    FrameworkUtils.checkProgress(pi);

    final String descriptiveOutput = commandsOutput.getDescriptiveOutput();
    final List<FrameworkCommand> commands;
    try {
      commands = parseCommandsJson(descriptiveOutput, wpCliFramework);
    }
    catch (JsonSyntaxException e) {
      // The raw output is logged together with the exception, then rethrown as a parse error that
      // shows the command and output to the user.
      LOG.warn(descriptiveOutput, e);
      throw new FrameworkDescriptionProvider.FrameworkParseException(getDescriptionCommand(wpCliPath),
                                                                     descriptiveOutput,
                                                                     WPBundle.message("wp.cli.failed.to.parse.output.0", e.getMessage()));
    }
    // Valid JSON can still produce no leaf commands, for example when "subcommands" is not an
    // array. That case is reported as a separate parse error.
    if (commands.isEmpty()) {
      throw new FrameworkDescriptionProvider.FrameworkParseException(getDescriptionCommand(wpCliPath), descriptiveOutput,
                                                                     WPBundle.message("wp.cli.no.commands.found"));
    }
    return commands;
  }

  /**
   * Expects a top-level object whose "subcommands" array holds command objects. Each is parsed
   * recursively as a root with no parent. The result is the flattened list of leaf commands in
   * document order.
   */
  static List<FrameworkCommand> parseCommandsJson(final String json, @NotNull final FrameworkDescription framework) {
    JsonParser parser = new JsonParser();
    JsonElement element = parser.parse(json);
    // A JSON array, string or number at the top level is rejected with `JsonSyntaxException`,
    // which `getFrameworkCommands` turns into a parse error.
    if (!(element instanceof JsonObject)) {
      throw new JsonSyntaxException("Parsed element is not an object.");
    }
    JsonObject object = (JsonObject)element;

    final List<WPCommand> commands = new ArrayList<>();
    JsonElement subcommands = object.get(WPCommand.SUBCOMMANDS_ELEMENT);
    // A "subcommands" value that is not an array adds no commands. The caller then reports "no
    // commands found".
    if (subcommands.isJsonArray()) {
      JsonArray subcommandsArray = subcommands.getAsJsonArray();
      for (JsonElement commandElement : subcommandsArray) {
        WPCommand command = WPCommand.parseCommand(commandElement, null);
        commands.add(command);
      }
    }
    final List<FrameworkCommand> result = new ArrayList<>();
    for (WPCommand command : commands) {
      result.addAll(command.transform(framework));
    }

    return result;
  }

  /**
   * Returns the named element as a string; numbers and booleans come back in their text form. When
   * the element is absent or not a primitive, it returns "". If `failFast` is set, it instead
   * throws `JsonSyntaxException` naming the element and the object.
   */
  static String getPrimitiveString(final JsonObject source, final String name, final boolean failFast) {
    JsonElement element = source.get(name);
    if (element == null || !element.isJsonPrimitive()) {
      if (failFast) {
        if (element == null) {
          throw new JsonSyntaxException("Failed to find element " + name + " in " + source);
        }
        else if (!element.isJsonPrimitive()) {
          throw new JsonSyntaxException("Failed element " + name + " is not primitive in " + source);
        }
      }
      return "";
    }
    return element.getAsString();
  }

  private static ScriptRunnerUtil.ScriptOutput getCommandsDescription(final String[] wpCliPath, @Nullable final Project project)
    throws ExecutionException {
    return FrameworkUtils.executeCommandWithFullOutput(getDescriptionCommand(wpCliPath), null, project, true, false);
  }

  @NonNls
  private static String[] getDescriptionCommand(final String[] wpCliPath) {
    // Appends "cli cmd-dump" to at most the first two path tokens. For example, {"/usr/bin/php",
    // "/opt/wp-cli.phar"} becomes {"/usr/bin/php", "/opt/wp-cli.phar", "cli", "cmd-dump"}. Tokens
    // past the second are dropped, and an empty array makes "" the program.
    switch (wpCliPath.length) {
      case 0:
        return new String[]{"", "cli", "cmd-dump"};
      case 1:
        return new String[]{wpCliPath[0], "cli", "cmd-dump"};
      default:
        return new String[]{wpCliPath[0], wpCliPath[1], "cli", "cmd-dump"};
    }
  }

  @NonNls
  static FrameworkDescription getWPCliFrameworkDescription(@NonNls final String[] wpCliPath) {
    // `wpCliPath` must have at least one element. Tokens that contain spaces are wrapped in double
    // quotes so `parseUserData` can split the invoke text back into the same tokens. For example,
    // "C:\Program Files\wp.bat" becomes "\"C:\Program Files\wp.bat\"".
    String invokeText = wpCliPath[0];
    if (invokeText != null && invokeText.contains(" ")) {
      invokeText = "\"" + invokeText + "\"";
    }
    if (wpCliPath.length > 1) {
      String pharPath = wpCliPath[1];
      if (pharPath.contains(" ")) {
        pharPath = "\"" + pharPath + "\"";
      }
      invokeText += " " + pharPath;
    }
    // The description name is "WP-CLI_" plus the current formatted date. The alias "wp" and the
    // provider's framework id tie the generated commands to this tool.
    return new FrameworkDescription("WP-CLI_" + FrameworkUtils.getCurrentFormattedDate(), invokeText, "wp", true,
                                    WPDescriptionProvider.WP_CLI_FRAMEWORK_ID, null);
  }

  static String htmlizeText(String helpText) {
    // Angle brackets are escaped before newlines become "<br>", so the inserted tags are not
    // escaped themselves. For example, "a<b>\nc" becomes "a&lt;b&gt;<br>c".
    helpText = helpText.replaceAll("<", "&lt;");
    helpText = helpText.replaceAll(">", "&gt;");
    helpText = helpText.replaceAll("\n", "<br>");
    return helpText;
  }
}
