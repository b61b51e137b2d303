/*
 * An info panel whose header is a label with an icon, a title and a trailing link, and whose
 * details appear in a read-only HTML text pane attached to an expandable component. The
 * constructor builds the header through createInfoComponent and fills the pane through
 * prepareAdditionalInfo and installHyperlinkSupport. It then attaches the pane and applies the
 * initial expanded state. These three overridable hooks run during construction, before any
 * subclass fields are set. The public accessors forward to the header component.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpExpandableInfoLabelPanel extends PhpInfoLabelPanel {

  /**
   * Holds both the header and the detail pane once construction is done; every state query goes
   * through it.
   */
  protected final PhpExpandableInfoComponent myExpandableLabel;

  protected PhpExpandableInfoLabelPanel(@NotNull String title, @NotNull Icon icon, @NotNull @Nls String additionalInfo, boolean adjustWindow, boolean isExpanded) {
    super(new BorderLayout());
    // The title is concatenated into HTML without escaping, so any markup in it is rendered rather
    // than shown literally.
    String infoAreaTitle = "<html>" + title + " <a href=\"#\">(...)</a>";
    // Called from the constructor, so an overriding subclass cannot rely on its own fields here.
    myExpandableLabel = createInfoComponent(infoAreaTitle, icon, adjustWindow);

    JTextPane infoArea = new JTextPane();

    // The HTML kit has to be set before setText so that the text is parsed as HTML.
    infoArea.setEditorKit(HTMLEditorKitBuilder.simple());
    installHyperlinkSupport(infoArea);

    infoArea.setText(prepareAdditionalInfo(additionalInfo));
    infoArea.setEditable(false);

    // A brighter background, a bounds-coloured line border and 3 pixels of inner padding set the
    // pane apart from the panel.
    infoArea.setBackground(UIUtil.getPanelBackground().brighter());
    infoArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIUtil.getBoundsColor()),
                                                          BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    infoArea.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation events are handled; the link's href description is passed to the help
        // system as a help topic id.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          HelpManager.getInstance().invokeHelp(e.getDescription());
        }
      }
    });

    myExpandableLabel.setContentComponent(infoArea);
    // The initial state is applied last, after the content has been attached.
    myExpandableLabel.setOn(isExpanded);
  }

  @NotNull
  @Nls
  protected String prepareAdditionalInfo(@NotNull @Nls String additionalInfo) {
    return additionalInfo;
  }

  /**
   * A hook whose default delegates to the platform's hyperlink support for message panes.
   */
  protected void installHyperlinkSupport(@NotNull JTextPane infoArea) {
    Messages.installHyperlinkSupport(infoArea);
  }

  @NotNull
  public PhpExpandableInfoComponent createInfoComponent(@NotNull String title, @NotNull Icon icon, boolean adjustWindow) {
    return PhpExpandableInfoLabel.create(this, title, icon, adjustWindow);
  }

  public void setOn(boolean on) {
    myExpandableLabel.setOn(on);
  }

  public boolean isExpanded() {
    return myExpandableLabel.isExpanded();
  }

  public void setText(@NlsContexts.Label String title) {
    myExpandableLabel.setText(title);
  }

  public String getText() {
    return myExpandableLabel.getText();
  }

  /**
   * Only the header's enabled flag changes; super.setEnabled is not called, so the panel's own
   * flag keeps its value.
   */
  @Override
  public void setEnabled(boolean enabled) {
    myExpandableLabel.setEnabled(enabled);
  }

  /**
   * The concrete header, backed by a JLabel that shows the title and the icon.
   */
  private static class PhpExpandableInfoLabel extends PhpExpandableInfoComponent<JLabel> {

    /**
     * Construction and init are separate steps; create runs both in order, so callers always
     * receive an initialised component.
     */
    public static PhpExpandableInfoLabel create(JPanel parent, String title, Icon icon, boolean adjustWindow) {
      PhpExpandableInfoLabel component = new PhpExpandableInfoLabel(parent, adjustWindow);
      component.init(title, icon);
      return component;
    }

    PhpExpandableInfoLabel(JPanel parent, boolean adjustWindow) {
      super(parent, adjustWindow);
    }

    @Override
    protected JLabel createCenterComponent(@NotNull @Nls String title, @NotNull Icon icon) {
      JLabel label = new JLabel(title);
      label.setIcon(icon);
      return label;
    }

    @Override
    protected JLabel getLabel() {
      return myComponent;
    }

    @Override
    public void setText(@NlsContexts.Label String title) {
      getLabel().setText(title);
    }

    @Override
    public @NlsSafe String getText() {
      return getLabel().getText();
    }
  }
}
