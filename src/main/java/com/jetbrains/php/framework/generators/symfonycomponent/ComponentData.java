/*
 * Holds what is needed to run a Symfony component console: the command prefix as a string array,
 * the alias the user chose and an optional Symfony version. createCommand builds a full command
 * line by putting that prefix in front of the command's own arguments. The fields are final, but
 * the path array is stored and returned as the caller's array, not a copy.
 */
package com.jetbrains.php.framework.generators.symfonycomponent;

import com.jetbrains.php.framework.generators.symfony.SymfonyVersion;

import org.jetbrains.annotations.Nullable;

public final class ComponentData {

  private final String[] path;
  private final String alias;
  @Nullable
  private final SymfonyVersion myVersion;

  public ComponentData(String[] path, String alias, @Nullable SymfonyVersion version) {
    this.path = path;
    this.alias = alias;
    myVersion = version;
  }

  public String[] getPath() {
    return path;
  }

  public String getAlias() {
    return alias;
  }

  @Nullable
  public SymfonyVersion getVersion() {
    return myVersion;
  }

  public static ComponentData create(final String[] path, final String alias, final SymfonyVersion version) {
    return new ComponentData(path, alias, version);
  }

  /**
   * Joins the prefix and the arguments into a new array: path {"php","app.phar"} with command
   * {"list","--xml"} gives {"php","app.phar","list","--xml"}, and with no command arguments it
   * gives a copy of path alone.
   */
  public static String[] createCommand(String[] path, String... command) {
    String[] pathCommand = new String[path.length + command.length];
    System.arraycopy(path, 0, pathCommand, 0, path.length);
    System.arraycopy(command, 0, pathCommand, path.length, command.length);
    return pathCommand;
  }
}
