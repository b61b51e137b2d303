package com.jetbrains.php.remote.docker.compose;

import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;

import java.util.Locale;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Type data of a Docker Compose interpreter: the start command, kept in the "command" attribute of the
 * type data element (for example command="exec").
 */
public class PhpDockerComposeTypeData implements PhpRemoteSdkTypeData {
  /**
   * Shared by load and save; changing it makes previously saved commands read back as RUN.
   */
  private static final String COMMAND_ATTRIBUTE = "command";

  @NotNull private final PhpDockerComposeStartCommand myCommand;

  public PhpDockerComposeTypeData(@NotNull PhpDockerComposeStartCommand command) {
    myCommand = command;
  }

  @NotNull
  public PhpDockerComposeStartCommand getCommand() {
    return myCommand;
  }

  /**
   * No element means no type data was saved, and null is returned. A missing or unknown command, in any
   * letter case, reads as RUN.
   */
  @Nullable
  public static PhpDockerComposeTypeData load(@Nullable Element element) {
    if (element == null) {
      return null;
    }
    String value = element.getAttributeValue(COMMAND_ATTRIBUTE);
    // RUN is kept when the attribute is absent or matches no constant.
    PhpDockerComposeStartCommand command = PhpDockerComposeStartCommand.RUN;
    if (value != null) {
      for (PhpDockerComposeStartCommand candidate : PhpDockerComposeStartCommand.values()) {
        // Surrounding blanks are ignored, so " Exec " reads as EXEC.
        if (candidate.name().equalsIgnoreCase(value.trim())) {
          command = candidate;
        }
      }
    }
    return new PhpDockerComposeTypeData(command);
  }

  /**
   * Writes the command into the given element and returns that element.
   */
  @NotNull
  public Element save(@NotNull Element element) {
    // Locale.ROOT keeps the saved text independent of the default locale.
    element.setAttribute(COMMAND_ATTRIBUTE, myCommand.name().toLowerCase(Locale.ROOT));
    return element;
  }

  @Override
  public boolean equals(Object o) {
    // Two instances are equal exactly when their commands are the same; hashCode follows the
    // command too.
    return this == o || o instanceof PhpDockerComposeTypeData && myCommand == ((PhpDockerComposeTypeData)o).myCommand;
  }

  @Override
  public int hashCode() {
    return myCommand.hashCode();
  }

  @Override
  public String toString() {
    return myCommand.toString();
  }
}
