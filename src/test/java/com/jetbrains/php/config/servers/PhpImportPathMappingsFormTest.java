package com.jetbrains.php.config.servers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTextField;
import java.awt.Component;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A deployment server imported as a PHP server: host and port from its web URL, mappings under the given deployment root. */
class PhpImportPathMappingsFormTest {
  private Project project;

  @AfterEach
  void close() {
    // Closes the project the test opened, so a later test does not reuse it.
    if (project != null) ProjectManager.getInstance().closeAndDispose(project);
  }

  @Test
  void deploymentServerBecomesAPhpServer(@TempDir Path dir) {
    ApplicationImpl.getOrCreate(false);
    project = ProjectManager.getInstance().loadAndOpenProject(dir);
    Disposable disposable = () -> { };
    // With no deployment servers, the form has nothing to import and gives null.
    assertNull(new PhpImportPathMappingsForm(project, disposable).getServer(), "no deployment servers, nothing to import");

    // The transfer root is /srv. The web URL supplies host staging.test and port 8080.
    WebServerConfig deployment = new WebServerConfig("dep-1", "staging", new FileTransferConfig(AccessType.SFTP, "/srv"), "/");
    deployment.setUrl("http://staging.test:8080/app");
    GroupedServersConfigManager.getInstance(project).addServer(deployment);
    // The second mapping has an empty local path and is left out, so exactly one mapping is
    // expected.
    PublishConfig.getInstance(project).setPathMappings("dep-1", List.of(new DeploymentPathMapping(dir + "/src", "www"), new DeploymentPathMapping("", "skipped")));

    PhpImportPathMappingsForm form = new PhpImportPathMappingsForm(project, disposable);
    // Puts /home/deploy into every text field of the form, the deployment root the mappings are
    // placed under.
    for (Component component : form.createComponent().getComponents()) {
      if (component instanceof JTextField field) field.setText("/home/deploy");
    }
    PhpServer server = form.getServer();
    assertNotNull(server);
    assertEquals("staging", server.getName());
    assertEquals("staging.test", server.getHost());
    assertEquals(8080, server.getPort());
    assertEquals("dep-1", server.getDeploymentServerId());
    assertTrue(server.isUsePathMappings());
    assertEquals(1, server.getMappings().size());
    assertEquals("/home/deploy/srv/www", server.getMappings().get(0).getRemoteRoot());
  }
}
