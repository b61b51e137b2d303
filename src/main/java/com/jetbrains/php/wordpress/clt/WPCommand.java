/*
 * Models one node of the WP-CLI command tree read from JSON and flattens it into
 * `FrameworkCommand` entries. `parseCommand` builds nodes recursively and passes each new node as
 * the parent of its children. The subcommand list is attached after construction, so every node
 * has a non-null list once `parseCommand` returns. `transform` walks down to the leaves. Each leaf
 * yields one command whose name joins its ancestors' names with spaces, whose parameters come from
 * the synopsis, and whose help is HTML built from the synopsis and the descriptions.
 */
package com.jetbrains.php.wordpress.clt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WPCommand {
  @NonNls
  public static final String NAME_ELEMENT = "name";
  @NonNls
  public static final String DESCRIPTION_ELEMENT = "description";
  @NonNls
  public static final String LONG_DESCRIPTION_ELEMENT = "longdesc";
  @NonNls
  private static final String SYNOPSIS_ELEMENT = "synopsis";
  @NonNls
  public static final String SUBCOMMANDS_ELEMENT = "subcommands";

  private final String name;
  private final String description;
  private final String longdesc;
  private final String synopsis;
  /**
   * Not final because children need the already constructed node as their parent. The constructor
   * is private and is only called in `parseCommand`, which always sets this field before
   * returning.
   */
  private List<WPCommand> subcommands;
  /**
   * Null for top-level commands. `getFullName` follows this chain up to the root.
   */
  @Nullable
  private final WPCommand parent;

  private WPCommand(String name,
                    String description,
                    String longdesc,
                    String synopsis,
                    @Nullable final WPCommand parent) {
    this.name = name;
    this.description = description;
    this.longdesc = longdesc;
    this.synopsis = synopsis;
    this.parent = parent;
  }

  public void setSubcommands(List<WPCommand> subcommands) {
    this.subcommands = subcommands;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  static WPCommand parseCommand(final JsonElement commandElement, @Nullable WPCommand parent) {
    if (!commandElement.isJsonObject()) {
      throw new JsonSyntaxException("Command is not an object: " + commandElement);
    }
    JsonObject command = commandElement.getAsJsonObject();

    // Only the name is mandatory for every node. A missing description or long description becomes
    // "".
    String name = WPCliUtils.getPrimitiveString(command, NAME_ELEMENT, true);
    String description = WPCliUtils.getPrimitiveString(command, DESCRIPTION_ELEMENT, false);
    String longdesc = WPCliUtils.getPrimitiveString(command, LONG_DESCRIPTION_ELEMENT, false);
    JsonElement subcommandsObject = command.get(SUBCOMMANDS_ELEMENT);
    // The synopsis is required only when the object has no "subcommands" key, since only leaves
    // use it. Group nodes without one get "".
    String synopsis = WPCliUtils.getPrimitiveString(command, SYNOPSIS_ELEMENT, subcommandsObject == null);
    // Created before its children so it can be handed to them as their parent.
    WPCommand result = new WPCommand(name, description, longdesc, synopsis, parent);

    final List<WPCommand> subCommands;
    if (subcommandsObject != null) {
      if (subcommandsObject.isJsonArray()) {
        subCommands = new ArrayList<>();
        final JsonArray leafCommandsArray = subcommandsObject.getAsJsonArray();
        for (JsonElement element : leafCommandsArray) {
          final WPCommand subCommand = parseCommand(element, result);
          subCommands.add(subCommand);
        }
      }
      else {
        // A "subcommands" value that is present but not an array fails the whole parse.
        throw new JsonSyntaxException("subcommands is not an array in: " + commandElement);
      }
    }
    else {
      // Leaves share the immutable empty list. `transform` treats an empty list as marking a leaf.
      subCommands = Collections.emptyList();
    }
    result.setSubcommands(subCommands);
    return result;
  }

  @NotNull
  public List<FrameworkCommand> transform(FrameworkDescription framework) {
    // A node with an empty list is a leaf, even if its JSON had an empty "subcommands" array.
    // Group nodes produce no entry of their own, only their leaves do.
    if (subcommands.isEmpty()) {
      return transformLeafCommand(framework);
    }

    final List<FrameworkCommand> result = new ArrayList<>(subcommands.size());
    for (WPCommand subcommand : subcommands) {
      result.addAll(subcommand.transform(framework));
    }
    return result;
  }

  private String getFullName() {
    if (parent == null) {
      return name;
    }
    // Builds the name recursively from the root down. For example, a "plugin" node with a child
    // "install" gives "plugin install".
    return parent.getFullName() + " " + name;
  }

  @NotNull
  private List<FrameworkCommand> transformLeafCommand(FrameworkDescription frameworkDescription) {
    String commandName = getFullName();
    boolean infiniteParams = false;
    String patchedSynopsis = this.synopsis;
    // A trailing "..." marks a variadic command and is removed before splitting, so it never
    // becomes a parameter. For example, "<plugin>..." sets `infiniteParams` and leaves "<plugin>".
    if (patchedSynopsis.endsWith("...")) {
      patchedSynopsis = patchedSynopsis.substring(0, patchedSynopsis.length() - "...".length());
      infiniteParams = true;
    }
    patchedSynopsis = patchedSynopsis.trim();
    final List<FrameworkCommand.Parameter> parameters = parseLeafParameters(patchedSynopsis);
    // Each leaf yields exactly one command, with no options. Its help uses the unpatched synopsis,
    // including any "...".
    return Collections.singletonList(new FrameworkCommand(commandName, parameters, infiniteParams, createLeafHelp(),
                                                          Collections.emptyList(), frameworkDescription));
  }

  private String createLeafHelp() {
    @NonNls final StringBuilder help = new StringBuilder();
    // Help layout: bold full name, escaped synopsis, a blank line, then the escaped description
    // and long description, each followed by a line break.
    help
      .append("<strong>").append(getFullName()).append("</strong>")
      .append(" ").append(WPCliUtils.htmlizeText(synopsis)).append("<br/><br/>");
    help.append(WPCliUtils.htmlizeText(description)).append("<br/>");
    help.append(WPCliUtils.htmlizeText(longdesc)).append("<br/>");
    return help.toString();
  }

  @NotNull
  private static List<FrameworkCommand.Parameter> parseLeafParameters(final String synopsis) {
    // Splits on single spaces. Repeated spaces produce empty parts, which are skipped.
    final List<String> parts = StringUtil.split(synopsis, " ");
    List<FrameworkCommand.Parameter> params = new ArrayList<>(parts.size());
    List<FrameworkCommand.Parameter> optionalParams = new ArrayList<>(parts.size());
    for (String part : parts) {
      if (part.isEmpty()) {
        continue;
      }
      boolean optional = false;
      // Square brackets mark an optional part. They are stripped before the angle brackets, so
      // "[<slug>]" becomes the optional parameter "slug".
      if (part.startsWith("[") && part.endsWith("]")) {
        optional = true;
        part = part.substring(1, part.length() - 1);
      }
      if (part.startsWith("<") && part.endsWith(">")) {
        part = part.substring(1, part.length() - 1);
      }
      // After stripping, flags such as "[--force]" or "--activate=<x>" start with "--". They are
      // dropped, leaving only positional parameters.
      if (part.startsWith("--")) {
        continue;
      }

      // Optional parts get the string "null" as their default value.
      FrameworkCommand.Parameter parameter = new FrameworkCommand.Parameter(part, optional ? "null" : null);
      if (parameter.hasDefaultValue()) {
        optionalParams.add(parameter);
      }
      else {
        params.add(parameter);
      }
    }
    // Parameters that report a default value are appended after all the others, each group keeping
    // its original order. For example, if only optional parts report a default, "<a> [<b>] <c>"
    // yields a, c, b.
    params.addAll(optionalParams);
    return params;
  }
}
