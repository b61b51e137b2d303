package com.jetbrains.php.framework.data;

import com.intellij.execution.process.ScriptRunnerUtil;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.execution.ParametersListUtil;
import com.jetbrains.php.framework.FrameworkCurrentInputData;
import com.jetbrains.php.framework.FrameworkUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Command-line tools where FrameworkDataService fronts them (its own edition check refuses every time): a description in the
 * project's settings folder read by the project data service, its commands listed, and one picked from what the user types and
 * run with its arguments.
 */
class FrameworkProjectDataServiceTest {
  @Test
  void describedToolListsItsCommandsAndRunsOneWithItsArguments(@TempDir Path dir) throws Exception {
    // Skipped, not failed, when php is not on the PATH.
    assumeTrue(ScriptRunnerUtil.isExecutableInPath("php"), "php-cli is not installed");
    // $argv[0] is greet.php and $argv[1] the command name, so $argv[2] is the first argument after
    // it.
    Files.writeString(dir.resolve("greet.php"), "<?php echo 'Hello, ', $argv[2], \"\\n\";\n");
    // The project data service reads descriptions from .idea/commandlinetools.
    Files.writeString(Files.createDirectories(dir.resolve(".idea/commandlinetools")).resolve("Greeter.xml"), """
      <framework name="Greeter" invoke="php greet.php" alias="g" enabled="true" version="2">
        <command><name>hello</name><params>who</params><help>Greets someone</help></command>
        <command><name>bye</name></command>
      </framework>
      """);
    ApplicationImpl.getOrCreate(false);
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir);

    List<FrameworkCommand> commands = new FrameworkProjectDataService(project).getCommands();
    assertEquals(List.of("g hello", "g bye"), commands.stream().map(FrameworkCommand::getAliasedBasicText).toList());

    // The typed line "g hello World" must resolve to the very same hello command object.
    FrameworkCommand hello = FrameworkCurrentInputData.countInputData("g hello World", commands).findCommand(true, false);
    assertSame(commands.get(0), hello);
    // "who" has no default, so "g hello" without an argument is not valid.
    assertFalse(FrameworkUtils.isTextValid("g hello", hello));
    assertTrue(FrameworkUtils.isTextValid("g hello World", hello));
    // The invocation text plus the argument, split into arguments the way a shell would.
    String[] line = ParametersListUtil.parse(hello.getInvocationBasicText() + " World").toArray(String[]::new);
    assertEquals("Hello, World\n", FrameworkUtils.executeCommandWithFullOutput(line, dir.toString(), project, true, false).getFilteredOutput());
  }
}
