/*
 * Registers the PHP playback commands with the performance plugin; each key is the prefix that
 * starts a command in a script, and each value is the constructor that builds it. Map.of throws
 * IllegalArgumentException if PREFIX equals one of the literal keys.
 */
package org.jetbrains.php.performanceTesting;

import com.jetbrains.performancePlugin.CommandProvider;
import com.jetbrains.performancePlugin.CreateCommand;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpCommandProvider implements CommandProvider {
  @NotNull
  @Override
  public Map<String, CreateCommand> getCommands() {
    return Map.of(
      PhpExtractMethodCommand.PREFIX, PhpExtractMethodCommand::new,
      "%phpExtractMethodTest", PhpExtractMethodTestCommand::new,
      "%phpInlineMethodTest", PhpInlineMethodTestCommand::new,
      "%phpInlineMethod", PhpInlineMethodCommand::new
    );
  }
}
