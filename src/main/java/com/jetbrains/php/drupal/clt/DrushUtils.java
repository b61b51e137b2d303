/*
 * Runs the drush executable, reads the JSON it prints and turns it into FrameworkCommand objects
 * whose help is HTML text. getFrameworkCommands is the entry point: it runs drush with
 * --format=json, asks `drush version --format=json` for the version, and from that version picks
 * one of three paths. For 9.0.0 and 9.1.0 it uses `drush list` plus a `drush help` run per
 * command; later 9.x and majors above 9 use a namespaces-and-commands layout; anything else uses
 * an object keyed by source. Every path ends in parseCommandDescription, and any
 * JsonSyntaxException from version reading or parsing becomes a FrameworkParseException.
 */
package com.jetbrains.php.drupal.clt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.drupal.DrupalBundle;
import com.jetbrains.php.framework.FrameworkUtils;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import com.jetbrains.php.framework.generators.FrameworkDescriptionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DrushUtils {
  private static final Logger LOG = Logger.getInstance(DrushUtils.class);
  /**
   * Passed to `drush version`, `drush help <command>` and the bare description run, so each of
   * them prints JSON.
   */
  @NonNls private static final String FORMAT_JSON_OPTION = "--format=json";
  /**
   * Exact version strings that select the per-command path in needsPerCommandHandling.
   */
  private static final String DRUSH_9_0 = "9.0.0";
  private static final String DRUSH_9_1 = "9.1.0";
  /**
   * Package-visible prefix that marks any 9.x version, e.g. "9.5.2".
   */
  static final String DRUSH_9_X = "9.";

  /**
   * All members are static, so no instance is ever made.
   */
  private DrushUtils() {
  }

  /**
   * Order matters here: the full description output is fetched first because it is needed for
   * error messages on every path. The version query and the parsing share one try block, so
   * malformed version JSON is reported the same way as malformed command JSON.
   */
  static List<FrameworkCommand> getFrameworkCommands(String drushPath, @Nullable Project project,
                                                     @NotNull ProgressIndicator pi) throws ExecutionException,
                                                                                           FrameworkDescriptionProvider.FrameworkParseException {
    FrameworkDescription drushFramework = getDrushFrameworkDescription(drushPath);
    // On the 9.0.0 and 9.1.0 path this output is not parsed, but it is still attached to any
    // FrameworkParseException thrown below.
    final ScriptRunnerUtil.ScriptOutput commandsOutput = getCommandsDescription(drushPath, project);
    // Gives the progress indicator a chance to react after the first drush process, before the
    // version query and parsing start more work.
    FrameworkUtils.checkProgress(pi);

    String descriptiveOutput = commandsOutput.getDescriptiveOutput();
    final List<FrameworkCommand> commands;
    try {
      final String drushVersion = getDrushVersion(drushPath, project);
      if (needsPerCommandHandling(drushVersion)) {
        commands = parseCommandsSeparatelyFromList(drushPath, project, drushFramework);
      }
      else {
        commands = parseCommandsJson(descriptiveOutput, drushFramework, drushVersion);
      }
    }
    catch (JsonSyntaxException jse) {
      // The raw output goes to the log so the text that failed to parse can be seen, while the
      // user gets the localized message.
      LOG.warn(descriptiveOutput, jse);
      throw new FrameworkDescriptionProvider.FrameworkParseException(
        getDescriptionCommand(drushPath), descriptiveOutput,
        DrupalBundle.message("drush.failed.to.parse.output"));
    }
    // An empty list is treated as a failure too: for example, a namespaces layout whose command
    // names match no namespace produces no commands.
    if (commands.isEmpty()) {
      throw new FrameworkDescriptionProvider.FrameworkParseException(
        getDescriptionCommand(drushPath), descriptiveOutput,
        DrupalBundle.message("drush.no.commands.found"));
    }
    return commands;
  }

  /**
   * Matches only the two exact strings, so "9.1.1" or "9.0.0-rc1" do not take the per-command
   * path.
   */
  private static boolean needsPerCommandHandling(@NotNull String version) {
    return version.equals(DRUSH_9_0) || version.equals(DRUSH_9_1);
  }

  /**
   * Checks the prefixes first, so "9.2.0" gives true without parsing. "9.0.0" fails the prefix
   * test and parses to major 9, giving false, as does "8.4.5". "10.3.1" parses to major 10 and
   * gives true. If parseVersion returns null, requireNonNull throws NullPointerException, which
   * the JsonSyntaxException catch in getFrameworkCommands does not handle.
   */
  private static boolean needsCommandWithNamespacesHandling(@NotNull String version) {
    return (version.startsWith(DRUSH_9_X) && !version.startsWith(DRUSH_9_0) && !version.startsWith(DRUSH_9_1))
           || Objects.requireNonNull(Version.parseVersion(version)).major > 9;
  }

  /**
   * Accepts three output shapes. An object must have a primitive "drush-version", otherwise it
   * throws. A bare JSON primitive is returned as its string. Any other element, such as an array,
   * makes it return the raw output unchanged.
   */
  @NotNull
  private static String getDrushVersion(@NotNull String drushPath, @Nullable Project project) throws ExecutionException {
    String versionDescription = getVersionDescription(drushPath, project).getDescriptiveOutput();

    final JsonParser parser = new JsonParser();
    final JsonElement element = parser.parse(versionDescription);

    if (element.isJsonObject()) {
      final JsonElement drushVersion = ((JsonObject)element).get("drush-version");
      if (drushVersion != null && drushVersion.isJsonPrimitive()) {
        return drushVersion.getAsString();
      }
      else {
        throw new JsonSyntaxException("Parsed version is not a string.");
      }
    } else {
      return element.isJsonPrimitive() ? element.getAsString() : versionDescription;
    }
  }

  /**
   * Used for drush versions whose full JSON listing is not parsed. It reads the plain-text `drush
   * list` table and runs one `drush help <command> --format=json` process per command line, so the
   * cost grows with the number of commands. All parsed commands go into one result list, with an
   * empty source.
   */
  @NotNull
  static List<FrameworkCommand> parseCommandsSeparatelyFromList(@NotNull String drushPath, @Nullable Project project,
                                                                @NotNull FrameworkDescription framework) throws ExecutionException {
    final ScriptRunnerUtil.ScriptOutput listCommandsDescription = getListCommandsDescription(drushPath, project);
    final String[] listLines = StringUtil.splitByLinesDontTrim(listCommandsDescription.getDescriptiveOutput());
    final String whitespacePattern = "   "; // there should be exactly three spaces and left-aligned
    final List<FrameworkCommand> result = new ArrayList<>();
    for (String line : listLines) {
      // Keeps only lines indented by exactly three spaces. A line with a fourth space, or any
      // other whitespace at index 3, is skipped. For example, "   cache-rebuild (cr)  Rebuild
      // caches" is kept, while unindented headings are dropped.
      if (!line.startsWith(whitespacePattern) || StringUtil.isWhiteSpace(line.charAt(whitespacePattern.length()))) {
        continue;
      }
      String commandWord = getCommandWord(line, whitespacePattern);
      if (commandWord == null) {
        continue;
      }

      final ScriptRunnerUtil.ScriptOutput commandOutput = getCommandDescription(drushPath, commandWord, project);
      parseSeparateCommand(commandWord, commandOutput.getDescriptiveOutput(), framework, result);
    }
    return result;
  }

  /**
   * Takes the text after the pattern up to the first space. For example, "   cache-rebuild (cr)
   * Rebuild" gives "cache-rebuild". The caller skips the line when this returns null.
   */
  @Nullable
  static String getCommandWord(@NotNull String line, @NotNull String pattern) {
    String withoutPrefixLine = StringUtil.substringAfter(line, pattern);
    return withoutPrefixLine != null ? StringUtil.substringBefore(withoutPrefixLine, " ") : null;
  }

  /**
   * Expects the whole help output to be one JSON object for a single command. Any other top-level
   * element throws JsonSyntaxException, which stops the whole listing. The source passed on is an
   * empty string.
   */
  static void parseSeparateCommand(@NotNull String command,  // 'devel'
                                   @NotNull String commandDescription, // json
                                   @NotNull FrameworkDescription framework,
                                   @NotNull List<FrameworkCommand> commands) {
    final JsonParser parser = new JsonParser();
    final JsonElement element = parser.parse(commandDescription);

    if (element.isJsonObject()) {
      commands.addAll(parseCommandDescription(command, element.getAsJsonObject(), framework, ""));
    }
    else {
      throw new JsonSyntaxException("Parsed command is not an object.");
    }
  }

  /**
   * Requires a top-level object, then uses the version to choose between the namespaces layout and
   * the layout keyed by source. Both helpers append to the same result list.
   */
  static List<FrameworkCommand> parseCommandsJson(String json, @NotNull FrameworkDescription framework, @NotNull String version) {
    final JsonParser parser = new JsonParser();
    final JsonElement element = parser.parse(json);
    if (!(element instanceof JsonObject)) {
      throw new JsonSyntaxException("Parsed element is not an object.");
    }
    JsonObject object = (JsonObject)element;
    List<FrameworkCommand> result = new ArrayList<>();
    if (needsCommandWithNamespacesHandling(version)) {
      parseCommandsFromJsonWithNamespaces(framework, object, result);
    }
    else {
      parseCommandsFromJsonWithSourceKeys(framework, object, result);
    }
    return result;
  }

  /**
   * Reads the command-to-namespace map first, because each command's source comes from that map.
   * Commands that are listed under "commands" but appear in no namespace are silently left out. A
   * non-primitive "name" is skipped as well.
   */
  private static void parseCommandsFromJsonWithNamespaces(@NotNull FrameworkDescription framework,
                                                          @NotNull JsonObject object,
                                                          @NotNull List<FrameworkCommand> result) {
    Map<String, String> commandSources = parseNamespaces(object);

    final JsonElement jsonElement = object.get("commands");
    // An array is required here. The per-command checks below throw on non-object entries rather
    // than skipping them, so one bad entry fails the whole parse.
    if (!jsonElement.isJsonArray()) {
      throw new JsonSyntaxException("Commands are not an array");
    }

    final JsonArray commands = jsonElement.getAsJsonArray();
    for (JsonElement command : commands) {
      if (!command.isJsonObject()) {
        throw new JsonSyntaxException("Command is not an object");
      }

      final JsonObject commandObject = command.getAsJsonObject();
      JsonElement name = commandObject.get("name");
      if (name.isJsonPrimitive()) {
        final String nameString = name.getAsString();
        final String source = commandSources.get(nameString);
        if (source != null) {
          result.addAll(parseCommandDescription(nameString, commandObject, framework, source));
        }
      }
    }
  }

  /**
   * Builds a map from command name to namespace id, reading each namespace's "id" and its
   * "commands" array of names. A namespace with a non-primitive id or non-array commands is
   * skipped, and non-primitive names inside the array are ignored. If a name appears in two
   * namespaces, the later one wins, because put overwrites.
   */
  @NotNull
  private static Map<String, String> parseNamespaces(@NotNull JsonObject object) {
    Map<String, String> commandSources = new HashMap<>();

    final JsonElement jsonElement = object.get("namespaces");
    if (!jsonElement.isJsonArray()) {
      throw new JsonSyntaxException("Namespaces are not an array");
    }

    final JsonArray namespaces = jsonElement.getAsJsonArray();
    for (JsonElement namespace : namespaces) {
      if (!namespace.isJsonObject()) {
        throw new JsonSyntaxException("Namespace is not an object");
      }

      final JsonObject namespaceObject = namespace.getAsJsonObject();
      JsonElement namespaceId = namespaceObject.get("id");
      JsonElement commands = namespaceObject.get("commands");
      if (!namespaceId.isJsonPrimitive() || !commands.isJsonArray()) {
        continue;
      }
      String source = namespaceId.getAsString();
      for (JsonElement command : commands.getAsJsonArray()) {
        if (command.isJsonPrimitive()) {
          String commandName = command.getAsString();
          commandSources.put(commandName, source);
        }
      }
    }
    return commandSources;
  }

  /**
   * Each top-level key is treated as a source name whose value holds a "commands" object keyed by
   * command name. A top-level value that is not an object is only logged and skipped, but inside a
   * source any shape error throws.
   */
  private static void parseCommandsFromJsonWithSourceKeys(@NotNull FrameworkDescription framework,
                                                          @NotNull JsonObject object,
                                                          @NotNull List<FrameworkCommand> result) {
    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
      if (!(entry.getValue() instanceof JsonObject)) {
        LOG.warn("Description is not an object:\n" + entry.getValue().toString());
        continue;
      }
      final JsonObject sourceObject = (JsonObject)entry.getValue();

      final JsonElement commandsObject = sourceObject.get("commands");
      final String source = entry.getKey();
      if (!(commandsObject instanceof JsonObject)) {
        throw new JsonSyntaxException("Commands element is not an object for" + source);
      }
      for (Map.Entry<String, JsonElement> commandEntry : ((JsonObject)commandsObject).entrySet()) {
        if (!(commandEntry.getValue() instanceof JsonObject)) {
          throw new JsonSyntaxException("Command element is not an object for" + source + "/" + commandEntry.getKey());
        }
        result.addAll(parseCommandDescription(commandEntry.getKey(),
                                              (JsonObject)commandEntry.getValue(), framework, source));
      }
    }
  }

  /**
   * Turns one command's JSON into FrameworkCommands. Arguments and options come from the
   * definition object, while required-arguments, aliases, description and examples come from the
   * command object itself. The help is an HTML string with the description, then argument, option
   * and example tables. It returns one entry for the name plus one per alias, all sharing the same
   * parameters and help; for example, "cache-rebuild" with aliases ["cr"] yields two commands.
   */
  @NotNull
  private static Collection<? extends FrameworkCommand> parseCommandDescription(String commandName,
                                                                                JsonObject commandJson,
                                                                                FrameworkDescription framework, String source) {
    JsonObject commandDefinition = getCommandDefinition(commandJson);
    // commandJson is passed as well because the required-arguments count is read from the command
    // object, not from the definition.
    List<DrushParameter> drushParameters = parseParameters(commandDefinition.get("arguments"), commandName, commandJson, source);

    List<String> aliases = parseCommandAliases(getAliasesElement(commandJson), source, commandName);

    String description = "";
    JsonElement descriptionElement = commandJson.get("description");
    if (descriptionElement != null && descriptionElement.isJsonPrimitive()) {
      description = descriptionElement.getAsString();
    }

    @NonNls StringBuilder helpBuilder = new StringBuilder();

    helpBuilder.append("<html>");
    if (!description.isEmpty()) {
      helpBuilder.append(description).append("<br/>");
    }

    if (!drushParameters.isEmpty()) {
      helpBuilder.append("<table>\n")
        .append("<tr><td><strong>").append("Arguments:").append("</strong></td>");
      for (DrushParameter parameter : drushParameters) {
        helpBuilder.append("<tr>");
        helpBuilder.append("<td valign=\"baseline\">").append(parameter.getName()).append("</td></td>")
          .append(parameter.getHelp()).append("</td>");
        helpBuilder.append("</tr>");
      }
      helpBuilder.append("</table><br/>\n");
    }
    else {
      // Arguments always get a section, either a table or "No arguments". Examples below are only
      // added when present.
      helpBuilder.append("<br/>No arguments<br/>\n");
    }

    // Options are parsed after the arguments table has been written, so an option error still
    // throws before any command is built.
    List<Pair<String, String>> options = parseOptions(commandDefinition.get("options"), commandName, source);
    if (options.isEmpty()) {
      helpBuilder.append("<br/>No options<br/>\n");
    }
    else {
      helpBuilder.append("<table>\n")
        .append("<tr><td><strong>").append("Options:").append("</strong></td>");
      for (Pair<String, String> option : options) {
        helpBuilder.append("<tr>");
        helpBuilder.append("<td valign=\"baseline\">").append(option.getFirst()).append("</td></td>")
          .append(option.getSecond()).append("</td>");
        helpBuilder.append("</tr>");
      }
      helpBuilder.append("</table><br/>\n");
    }

    List<Pair<String, String>> examples = parseExamples(commandJson.get("examples"), commandName, source);
    if (!examples.isEmpty()) {
      helpBuilder.append("<table>\n")
        .append("<tr><td><strong>").append("Examples:").append("</strong></td>");
      for (Pair<String, String> example : examples) {
        helpBuilder.append("<tr>");
        helpBuilder.append("<td valign=\"baseline\">").append(example.getFirst()).append("</td></td>")
          .append(example.getSecond()).append("</td>");
        helpBuilder.append("</tr>");
      }
      helpBuilder.append("</table><br/>\n");
    }
    helpBuilder.append("</html>");

    String help = helpBuilder.toString();

    // Copied into a list of the base Parameter type, which is the element type the
    // FrameworkCommand constructor is given here.
    List<FrameworkCommand.Parameter> parameters = new ArrayList<>(drushParameters);
    if (aliases.isEmpty()) {
      return Collections.singletonList(new FrameworkCommand(commandName, parameters, false, help, Collections.emptyList(),
                                                            framework));
    }
    else {
      List<FrameworkCommand> result = new ArrayList<>();
      result.add(new FrameworkCommand(commandName, parameters, false, help, Collections.emptyList(), framework));
      for (String alias : aliases) {
        result.add(new FrameworkCommand(alias, parameters, false, help, Collections.emptyList(), framework));
      }
      return result;
    }
  }

  /**
   * Uses the nested "definition" object when there is one. When that key is missing or not an
   * object, the command object itself serves as the definition.
   */
  @NotNull
  private static JsonObject getCommandDefinition(@NotNull JsonObject commandJson) {
    JsonElement commandDefinitionElement = ObjectUtils.notNull(commandJson.get("definition"), commandJson);

    JsonObject object = commandDefinitionElement.isJsonObject() ? (JsonObject)commandDefinitionElement : commandJson;
    return object;
  }

  /**
   * Prefers "aliases". Only when that key is absent does it fall back to "usage", whose entries
   * are then filtered by parseCommandAliases.
   */
  @Nullable
  private static JsonElement getAliasesElement(@NotNull JsonObject commandJson) {
    return ObjectUtils.chooseNotNull(commandJson.get("aliases"), commandJson.get("usage"));
  }

  /**
   * Produces (usage, description) pairs for the help table. A null element gives an empty list. A
   * string array gives ("", text) pairs, and an array of objects needs both "description" and
   * "usage" primitives, otherwise that entry is skipped. An object gives (key, value) pairs. Any
   * other shape throws.
   */
  private static List<Pair<String, String>> parseExamples(JsonElement examplesElement, String commandName, String source) {
    if (examplesElement == null) {
      return Collections.emptyList();
    }
    else if (examplesElement instanceof JsonArray) {
      List<Pair<String, String>> examples = new ArrayList<>();
      for (final JsonElement entry : examplesElement.getAsJsonArray()) {
        if (entry.isJsonPrimitive()) {
          examples.add(Pair.create("", entry.getAsString()));
        }
        else if (entry.isJsonObject()) {
          JsonObject jsonObject = entry.getAsJsonObject();
          JsonElement description = jsonObject.get("description");
          JsonElement usage = jsonObject.get("usage");
          // Both keys must exist: a missing "description" or "usage" makes get return null, and
          // calling isJsonPrimitive on it would throw NullPointerException.
          if (description.isJsonPrimitive() && usage.isJsonPrimitive()) {
            examples.add(Pair.create(usage.getAsString(), description.getAsString()));
          }
        }
        else {
          throw new JsonSyntaxException("Unexpected examples description element at " + entry + "/" + source + "/" + commandName + ":\n" +
                                        examplesElement.toString());
        }
      }

      return examples;
    }
    else if (examplesElement instanceof JsonObject) {
      // examples given as key-value pairs
      JsonObject examplesObject = (JsonObject)examplesElement;
      List<Pair<String, String>> examples = new ArrayList<>();
      for (Map.Entry<String, JsonElement> entry : examplesObject.entrySet()) {
        String exampleName = entry.getKey();
        if (entry.getValue().isJsonPrimitive()) {
          examples.add(Pair.create(exampleName, entry.getValue().getAsString()));
        }
        else {
          throw new JsonSyntaxException("Unexpected examples description element at " + exampleName + "/" + source + "/" + commandName + ":\n" +
                                        examplesElement.toString());
        }
      }

      return examples;
    }
    throw new JsonSyntaxException("Unexpected examples element at " + source + "/" + commandName + ":\n" + examplesElement.toString());
  }

  /**
   * Returns (name, description) pairs. Null or an empty array gives no options. A non-empty array
   * is not handled and falls through to the final throw. In an object, each value may be a string,
   * an object with a primitive "description", or JSON null, which gives an empty description. An
   * object without "description" is silently dropped.
   */
  private static List<Pair<String, String>> parseOptions(JsonElement optionsElement,
                                                         String commandName, String source) {
    if (optionsElement == null) {
      return Collections.emptyList();
    }
    else if (optionsElement instanceof JsonArray) {
      if  (optionsElement.getAsJsonArray().size() == 0) {
        // empty options may come as an empty array
        return Collections.emptyList();
      }
    }
    else if (optionsElement instanceof JsonObject) {
      JsonObject optionsObject = (JsonObject)optionsElement;
      List<Pair<String, String>> options = new ArrayList<>();
      for (Map.Entry<String, JsonElement> entry : optionsObject.entrySet()) {
        String optionName = entry.getKey();
        JsonElement optionDescription = entry.getValue();
        if (optionDescription.isJsonPrimitive()) {
          // "option_name": "description"
          options.add(Pair.create(optionName, optionDescription.getAsString()));
        }
        else if (optionDescription.isJsonObject()) {
          JsonElement descriptionElement = optionDescription.getAsJsonObject().get("description");
          if (descriptionElement != null && descriptionElement.isJsonPrimitive()) {
            options.add(Pair.create(optionName, descriptionElement.getAsString()));
          }
          else if (descriptionElement != null) {
            throw new JsonSyntaxException("Unexpected options/description element at " + optionName + "/" + source + "/" +
                                          commandName + ":\n" + optionDescription.toString());
          }
        }
        else if (optionDescription.isJsonNull()) {
          options.add(Pair.create(optionName,""));
        }
        else {
          throw new JsonSyntaxException("Unexpected options description element at " + optionName + "/" + source + "/" +
                                        commandName + ":\n" + optionDescription.toString());
        }
      }
      return options;
    }
    throw new JsonSyntaxException("Unexpected options element at " + source + "/" + commandName + ":\n" +
                                  optionsElement.toString());
  }

  /**
   * Accepts only an array; null means no aliases and any other shape throws. Each entry must be a
   * primitive. For example, with command "cache-rebuild", the list ["cr", "cache-rebuild", "drush
   * cr --all"] gives just ["cr"].
   */
  private static List<String> parseCommandAliases(JsonElement aliasesElement,
                                                  String source, String commandName) {
    if (aliasesElement == null) {
      return Collections.emptyList();
    }
    else if (aliasesElement instanceof JsonArray) {
      List<String> aliases = new ArrayList<>();
      for (JsonElement aliasElement : (JsonArray)aliasesElement) {
        if (aliasElement.isJsonPrimitive()) {
          String alias = aliasElement.getAsString();
          // skip the command's own name and entries with whitespaces
          if (!commandName.equals(alias) && !StringUtil.containsWhitespaces(alias)) {
            aliases.add(alias);
          }
        }
        else {
          throw new JsonSyntaxException("Unexpected aliases element at " + source + "/" +
                                        commandName + ":\n" + aliasElement.toString());
        }
      }
      return aliases;
    }
    throw new JsonSyntaxException("Unexpected aliases element at " + source + "/" + commandName + ":\n" + aliasesElement.toString());
  }

  /**
   * Builds parameters from an "arguments" object in key order. "required-arguments" sets how many
   * leading arguments are required: absent means all, a number means that many, and a boolean
   * means all or none. An "is_required" flag on an argument object overrides its position. An
   * array or null "arguments" gives no parameters, and any other shape throws.
   */
  private static List<DrushParameter> parseParameters(JsonElement argumentsElement, String commandName, JsonObject commandJson,
                                                      String source) {
    List<DrushParameter> parameters = new ArrayList<>();
    if (argumentsElement instanceof JsonObject) {
      JsonElement requiredArgumentsElement = commandJson.get("required-arguments");
      Set<Map.Entry<String, JsonElement>> argumentsEntrySet = ((JsonObject)argumentsElement).entrySet();
      final int requiredNumber;
      if (requiredArgumentsElement == null) {
        requiredNumber = argumentsEntrySet.size();
      }
      else if (requiredArgumentsElement.isJsonPrimitive() && requiredArgumentsElement.getAsJsonPrimitive().isNumber()) {
        requiredNumber = requiredArgumentsElement.getAsNumber().intValue();
      }
      else if (requiredArgumentsElement.isJsonPrimitive() && requiredArgumentsElement.getAsJsonPrimitive().isBoolean()) {
        requiredNumber = requiredArgumentsElement.getAsBoolean() ? argumentsEntrySet.size() : 0;
      }
      else {
        throw new JsonSyntaxException("Unexpected required-arguments at " + source + "/" + commandName + ":\n" +
                                      argumentsElement.toString());
      }
      int parameterNumber = 0;
      for (Map.Entry<String, JsonElement> argumentEntry : argumentsEntrySet) {
        // Spaces are replaced so the name is one token, e.g. "file name" becomes "file_name".
        String parameterName = argumentEntry.getKey().replaceAll(" ", "_");
        JsonElement value = argumentEntry.getValue();
        JsonPrimitive descriptionPrimitive = null;
        if (value.isJsonPrimitive()) {
          descriptionPrimitive = value.getAsJsonPrimitive();
        }
        // argument's value is a json object with possible keys "description" and "is_required" ...
        else if (value.isJsonObject()) {
          JsonElement description = value.getAsJsonObject().get("description");
          if (description != null && description.isJsonPrimitive()) {
            descriptionPrimitive = description.getAsJsonPrimitive();
          }
          else {
            // When there is no primitive "description", the argument's "name" field is used as its
            // help text instead.
            JsonElement name = value.getAsJsonObject().get("name");
            if (name != null && name.isJsonPrimitive()) {
              descriptionPrimitive = name.getAsJsonPrimitive();
            }
          }
        }
        if (descriptionPrimitive == null) {
          throw new JsonSyntaxException("Unexpected parameter description at " + source + "/" + commandName +
                                        "/" + parameterName + ":\n" + argumentEntry.toString());
        }
        String parameterDescription = descriptionPrimitive.getAsString();
        boolean isRequired = isParameterRequired(value, parameterNumber, requiredNumber);
        // optional parameters get a "null" default value
        parameters.add(new DrushParameter(parameterName, isRequired ? null : "null", parameterDescription));
        parameterNumber++;
      }
    }
    else if (argumentsElement != null && !(argumentsElement instanceof JsonArray)) {
      throw new JsonSyntaxException("Unexpected arguments at " + source + "/" + commandName + ":\n" + argumentsElement.toString());
    }
    return parameters;
  }

  /**
   * Positional rule first: index 0 with requiredNumber 1 is required, index 1 is not. A primitive
   * "is_required" on an argument object then replaces that result.
   */
  private static boolean isParameterRequired(@NotNull JsonElement value, int parameterNumber, int requiredNumber) {
    boolean isRequired = parameterNumber < requiredNumber;
    if (value.isJsonObject()) {
      JsonElement requiredElement = value.getAsJsonObject().get("is_required");
      if (requiredElement != null && requiredElement.isJsonPrimitive()) {
        isRequired = requiredElement.getAsBoolean();
      }
    }
    return isRequired;
  }

  /**
   * Parameter that also carries the argument's help text, which parseCommandDescription writes
   * into the arguments table.
   */
  private static final class DrushParameter extends FrameworkCommand.Parameter {
    private final String myHelp;

    private DrushParameter(@NotNull String name, @NonNls @Nullable String defaultValue,
                           @Nullable String help) {
      super(name, defaultValue);
      myHelp = help;
    }

    private String getHelp() {
      return myHelp;
    }
  }

  /**
   * Runs drush with only --format=json. Its output is the full command listing that
   * parseCommandsJson reads, and it is also what error reports show.
   */
  private static ScriptRunnerUtil.ScriptOutput getCommandsDescription(String drushPath, @Nullable Project project)
    throws ExecutionException {
    return FrameworkUtils.executeCommandWithFullOutput(getDescriptionCommand(drushPath), null, project, true, false);
  }

  @NotNull
  private static ScriptRunnerUtil.ScriptOutput getVersionDescription(@NotNull String drushPath, @Nullable Project project)
    throws ExecutionException {
    return FrameworkUtils.executeCommandWithFullOutput(new String[]{drushPath, "version", FORMAT_JSON_OPTION}, null, project, true, false);
  }

  @NotNull
  private static ScriptRunnerUtil.ScriptOutput getListCommandsDescription(@NotNull String drushPath, @Nullable Project project)
    throws ExecutionException {
    return FrameworkUtils.executeCommandWithFullOutput(new String[]{drushPath, "list"}, null, project, true, false);
  }

  @NotNull
  private static ScriptRunnerUtil.ScriptOutput getCommandDescription(@NotNull String drushPath,
                                                                     @NotNull final String drushCommand,
                                                                     @Nullable Project project) throws ExecutionException {
    return FrameworkUtils.executeCommandWithFullOutput(new String[]{drushPath,
                                                                    "help", drushCommand, FORMAT_JSON_OPTION}, null, project, true, false);
  }

  /**
   * This array is also used to name the command in FrameworkParseException messages.
   */
  @NonNls
  private static String[] getDescriptionCommand(String drushPath) {
    return new String[]{drushPath, FORMAT_JSON_OPTION};
  }

  /**
   * The description is named "Drush_" plus the current formatted date. A path that contains a
   * space is wrapped in double quotes, so "/opt/my tools/drush" becomes "\"/opt/my tools/drush\"".
   */
  @NonNls
  @NotNull
  static FrameworkDescription getDrushFrameworkDescription(String drushPath) {
    return new FrameworkDescription("Drush_" + FrameworkUtils.getCurrentFormattedDate(),
                                    drushPath.contains(" ") ? '\"' + drushPath + '\"' : drushPath, "drush", true, "ws.drush", null);
  }
}
