/*
 * Builds a vertical stack of instruction rows that guide the user through setting up PHP
 * debugging, each row a PhpDebugConfigInstruction. The private constructor always adds two base
 * rows: debugger install help with Xdebug and Zend links, and a web server validation action. The
 * three static factories then append further rows for web page, remote and zero-configuration
 * debugging. Rows appear in the order they are added, and each is wrapped in an empty border for
 * spacing.
 */
package com.jetbrains.php.debug;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.debug.listener.PhpDebugExternalConnectionsAccepter;
import com.jetbrains.php.debug.validation.PhpValidateWebServerAction;

import java.awt.Insets;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpDebugConfigInstructionsPanel extends JPanel {
  /**
   * Default spacing under each row: 5 px at the bottom, scaled by JBUI for the screen.
   */
  private static final Insets DEFAULT_INSETS = JBUI.insetsBottom(5);

  /**
   * The server supplier may be null here; it is only handed on to the validation action.
   */
  private PhpDebugConfigInstructionsPanel(@Nullable Supplier<PhpServer> serverProducer) {
    super(new VerticalFlowLayout(0, 0));
    PhpDebugConfigInstruction validate = new PhpDebugConfigInstruction();
    validate.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.debugger.php.instruction"));
    validate
      .addHelpLink(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.xdebug.php.instruction"), "php.debugging.xdebug.configure");
    validate.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.php.instruction"));
    validate.addHelpLink(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.zend.debugger.php.action"), "php.debugging.zend.configure");
    validate.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.zend.debugger.php.instruction"));
    addInstruction(validate);

    final PhpDebugConfigInstruction validationInstruction = new PhpDebugConfigInstruction();
    validationInstruction.addAction(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.php.validate.action"), new PhpValidateWebServerAction(serverProducer));
    validationInstruction.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.php.validate"));

    // Indented 10 px from the left with the usual 5 px below, so the validation row reads as a
    // sub-step of the install row.
    addInstruction(validationInstruction, JBUI.insets(0, 10, 5, 0));
  }

  /**
   * Help topic id opened by the tutorial link in the zero-configuration panel.
   */
  public static final String ZERO_CONFIGURATION_TUTORIAL = "php.debugging.zero_configuration";

  /**
   * Adds a single listen-for-connections text row after the two base rows, giving three rows in
   * total.
   */
  @NotNull
  public static PhpDebugConfigInstructionsPanel createWebPageDebugInstructions(@NotNull Supplier<PhpServer> serverProducer) {
    PhpDebugConfigInstructionsPanel panel = new PhpDebugConfigInstructionsPanel(serverProducer);
    panel.addInstruction(new PhpDebugConfigInstruction(PhpBundle.message("PhpDebugConfigurable.web.page.listen.for.connections")));
    return panel;
  }

  /**
   * Adds browser toolbar help, the given listening text and the start-session step after the base
   * rows, giving five rows in all.
   */
  @NotNull
  public static PhpDebugConfigInstructionsPanel createRemoteDebugInstructions(@NotNull Supplier<PhpServer> serverProduce) {
    PhpDebugConfigInstruction listeningInstructions = new PhpDebugConfigInstruction(PhpBundle.message("PhpDebugConfigurable.remote.debug.listen.for.connections"));
    return createExternalPreConfig(listeningInstructions, serverProduce);
  }

  /**
   * Has the same rows as the remote panel, with three differences: the listening row holds a live
   * toggle link, no server supplier reaches validation, and an indented tutorial row comes last,
   * giving six rows.
   */
  @NotNull
  public static PhpDebugConfigInstructionsPanel createZeroConfigurationInstructions(@NotNull Project project) {
    PhpDebugConfigInstruction listeningInstructions = new PhpDebugConfigInstruction();
    listeningInstructions.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.listen.for.connections"));
    listeningInstructions.addAction(new PhpStartListeningPresentation(project).getActionLink());

    final PhpDebugConfigInstruction tutorialInstruction = new PhpDebugConfigInstruction();
    tutorialInstruction.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.tutorial"));
    tutorialInstruction.addHelpLink(PhpBundle.message("PhpDebugConfigurable.zero.configuration.tutorial.action"), ZERO_CONFIGURATION_TUTORIAL);

    PhpDebugConfigInstructionsPanel panel = createExternalPreConfig(listeningInstructions, null);
    panel.addInstruction(tutorialInstruction, JBUI.insetsLeft(10));
    return panel;
  }

  /**
   * Shared by the remote and zero-configuration factories; it appends the toolbar, listening and
   * start-session rows after the two base rows, so the caller's listening row always sits fourth.
   */
  @NotNull
  private static PhpDebugConfigInstructionsPanel createExternalPreConfig(@NotNull PhpDebugConfigInstruction listeningInstructions,
                                                                         @Nullable Supplier<PhpServer> serverProduce) {
    PhpDebugConfigInstructionsPanel panel = new PhpDebugConfigInstructionsPanel(serverProduce);
    PhpDebugConfigInstruction installBrowserInstruction = new PhpDebugConfigInstruction();
    installBrowserInstruction.addLabel(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.toolbar.instruction.label"));
    installBrowserInstruction
      .addHelpLink(PhpBundle.message("PhpDebugConfigurable.zero.configuration.install.toolbar.instruction"), "php.debugging.browser_extensions");
    panel.addInstruction(installBrowserInstruction);
    panel.addInstruction(listeningInstructions);
    panel.addInstruction(new PhpDebugConfigInstruction(PhpBundle.message("PhpDebugConfigurable.zero.configuration.start.session")));
    return panel;
  }

  /**
   * Spacing is applied as an empty border on each row, because the VerticalFlowLayout is created
   * with both gaps set to 0.
   */
  private void addInstruction(@NotNull PhpDebugConfigInstruction instruction, @NotNull Insets insets) {
    instruction.setBorder(IdeBorderFactory.createEmptyBorder(insets));
    add(instruction);
  }

  private void addInstruction(@NotNull PhpDebugConfigInstruction instruction) {
    addInstruction(instruction, DEFAULT_INSETS);
  }

  /**
   * Holds a link whose text and icon follow the project's external connection listener, which the
   * link switches on or off when clicked.
   */
  private static class PhpStartListeningPresentation {
    private final ActionLink myActionLink;

    PhpStartListeningPresentation(@NotNull Project project) {
      myActionLink = new ActionLink(PhpBundle.message("PhpDebugConfigurable.zero.configuration.listen.for.connections.action"), e -> {
        // Toggles listening first, then reads the state again so the link shows the result of the
        // switch.
        PhpDebugExternalConnectionsAccepter.getInstance(project).doSwitch();
        updatePresentation(project);
      });
      myActionLink.setBorder(new EmptyBorder(JBUI.insets(0, 5, 3, 0)));
      // Called once here so the initial text and icon match the listener state when the panel
      // opens.
      updatePresentation(project);
    }

    @NotNull
    public ActionLink getActionLink() {
      return myActionLink;
    }

    /**
     * Shows the stop text with the on icon while listening, and otherwise the start text with the
     * off icon.
     */
    private void updatePresentation(@NotNull Project project) {
      if (PhpDebugExternalConnectionsAccepter.getInstance(project).isStarted()) {
        myActionLink.setText(PhpBundle.message("PhpDebugConfigurable.zero.configuration.stop.listen.for.connections.action"));
        myActionLink.setIcon(PhpIcons.LISTEN_DEBUG_ON);
      }
      else {
        myActionLink.setIcon(PhpIcons.LISTEN_DEBUG_OFF);
        myActionLink.setText(PhpBundle.message("PhpDebugConfigurable.zero.configuration.listen.for.connections.action"));
      }
    }
  }

}
