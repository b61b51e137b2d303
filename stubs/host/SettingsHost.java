// The host example's settings command: lists the registered settings pages and opens one as the settings dialog does (on a display),
// sets its fields as the person at the screen would, applies it and prints the settings that changed.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.DialogWrapper;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import javax.swing.*;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SettingsHost {
  private static final ExtensionPointName<ConfigurableEP<?>> PROJECT_PAGES = ExtensionPointName.create("com.intellij.projectConfigurable");
  private static final ExtensionPointName<ConfigurableEP<?>> APPLICATION_PAGES = ExtensionPointName.create("com.intellij.applicationConfigurable");

  private final Project project;
  private final PrintStream out;
  private final java.util.function.Predicate<Throwable> refusedByLicence;

  SettingsHost(Project project, PrintStream out, java.util.function.Predicate<Throwable> refusedByLicence) {
    this.project = project;
    this.out = out;
    this.refusedByLicence = refusedByLicence;
  }

  /**
   * settings: lists the registered pages (id and display name). settings ID [--set LABEL=VALUE]...: creates the page and its component,
   * resets it from its settings, shows it and prints what it shows, sets the fields of the labels, and when the page says it is
   * modified applies it and prints the settings that changed (a ConfigurationException is printed, exit 1).
   */
  int settings(List<String> args) {
    Map<ConfigurableEP<?>, ComponentManager> pages = new LinkedHashMap<>();
    for (ConfigurableEP<?> ep : PROJECT_PAGES.getExtensionList(project)) pages.put(ep, project);
    for (ConfigurableEP<?> ep : APPLICATION_PAGES.getExtensionList()) pages.put(ep, ApplicationManager.getApplication());
    if (args.isEmpty()) {
      pages.keySet().forEach(ep -> out.println(ep.id + "\t" + ep.displayName + (ep.parentId == null ? "" : "\t(in " + ep.parentId + ")")));
      out.println(pages.size() + " page(s)");
      return 0;
    }
    Map<String, String> values = new LinkedHashMap<>();
    for (int i = 1; i < args.size(); i++) {
      int eq = i + 1 < args.size() && args.get(i).equals("--set") ? args.get(i + 1).indexOf('=') : -1;
      if (eq < 0) {
        out.println("usage: settings [ID [--set LABEL=VALUE]...]");
        return 2;
      }
      values.put(args.get(++i).substring(0, eq), args.get(i).substring(eq + 1));
    }
    ConfigurableEP<?> ep = pages.keySet().stream().filter(p -> args.get(0).equals(p.id)).findFirst().orElse(null);
    if (ep == null) {
      out.println("no settings page " + args.get(0));
      return 2;
    }
    if (GraphicsEnvironment.isHeadless()) {
      out.println("no display: run under Xvfb (DISPLAY)");
      return 2;
    }
    try {
      return open(ep, pages.get(ep), values);
    }
    catch (Exception | Error e) {
      // the command stops at the licence check (the host reports it and writes nothing of it)
      if (refusedByLicence.test(e) && e instanceof Error error) throw error;
      if (refusedByLicence.test(e)) throw e instanceof RuntimeException r ? r : new IllegalStateException(e);
      out.println("failed: " + e);
      e.printStackTrace(out);
      return 1;
    }
  }

  private int open(ConfigurableEP<?> ep, ComponentManager area, Map<String, String> values) throws Exception {
    Configurable page = onEdt(() -> ep.instanceClass == null ? ep.createConfigurableFromProvider(area) : ep.createConfigurable(area));
    if (page == null) {
      out.println(ep.id + ": its provider makes no page here");
      return 1;
    }
    JFrame frame = new JFrame(page.getDisplayName());
    // a modal message that the page opens is answered as the person at the screen would: printed, its default choice taken
    Timer messages = new Timer(100, e -> answerMessages());
    messages.start();
    try {
      JComponent component = onEdt(() -> {
        JComponent created = page.createComponent();
        page.reset();
        frame.getContentPane().add(created);
        frame.pack();
        // the page fills the right part of the settings dialog, which is larger than most pages ask for
        frame.setSize(Math.max(frame.getWidth(), 640), Math.max(frame.getHeight(), 480));
        frame.setVisible(true);
        return created;
      });
      // what the page left to the event queue (lists filled later) is done before it is read
      onEdt(() -> {
        out.println("page '" + page.getDisplayName() + "' (" + page.getClass().getName() + "):");
        describe(component, "  ");
        return null;
      });
      Map<String, Element> before = states();
      for (Map.Entry<String, String> value : values.entrySet()) {
        String problem = set(component, value.getKey(), value.getValue());
        if (problem != null) {
          out.println(problem);
          return problem.startsWith("not applied: ") ? 1 : 2;
        }
      }
      boolean modified = onEdt(page::isModified);
      out.println("modified: " + modified);
      String refused = !modified ? null : onEdt(() -> {
        try {
          page.apply();
          return null;
        }
        catch (ConfigurationException e) {
          return e.getMessage();
        }
      });
      if (refused != null) {
        out.println("not applied: " + refused);
        return 1;
      }
      if (!values.isEmpty()) printChanges(before);
      return 0;
    }
    finally {
      messages.stop();
      SwingUtilities.invokeAndWait(() -> {
        page.disposeUIResources();
        frame.dispose();
      });
    }
  }

  private void answerMessages() {
    for (Window window : Window.getWindows()) {
      if (window.isShowing() && window instanceof JDialog dialog && dialog.getContentPane().getComponentCount() > 0 &&
          dialog.getContentPane().getComponent(0) instanceof JOptionPane pane) {
        Object message = pane.getMessage() instanceof Object[] parts && parts.length > 0 ? parts[0] : pane.getMessage();
        out.println("message '" + dialog.getTitle() + "': " + plain(String.valueOf(message)) + " -> " + pane.getInitialValue());
        pane.setValue(pane.getInitialValue());
      }
    }
  }

  /** Runs the step on the event thread, as the settings dialog's calls run, and hands on what it returns or throws. */
  private static <T> T onEdt(java.util.concurrent.Callable<T> step) throws Exception {
    Object[] result = {null, null};
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = step.call();
      }
      catch (Throwable e) {
        result[1] = e;
      }
    });
    if (result[1] instanceof Exception e) throw e;
    if (result[1] instanceof Error e) throw e;
    @SuppressWarnings("unchecked") T value = (T)result[0];
    return value;
  }

  /** The settings of the application's and the project's persistent services as they would be written now, by component name. */
  private Map<String, Element> states() {
    Map<String, Element> result = new LinkedHashMap<>(((ComponentManagerImpl)ApplicationManager.getApplication()).getSettingsStates());
    result.putAll(((ComponentManagerImpl)project).getSettingsStates());
    return result;
  }

  /** Prints each attribute and option of a service's settings that differs from before, as the service now holds it. */
  private void printChanges(Map<String, Element> before) {
    int count = 0;
    for (Map.Entry<String, Element> state : states().entrySet()) {
      Element was = before.getOrDefault(state.getKey(), new Element("component"));
      Element now = state.getValue();
      for (Attribute attribute : now.getAttributes()) {
        if (!attribute.getValue().equals(was.getAttributeValue(attribute.getName()))) {
          out.println("changed " + state.getKey() + ": " + attribute.getName() + "=\"" + attribute.getValue() + "\"");
          count++;
        }
      }
      for (Attribute attribute : was.getAttributes()) {
        if (now.getAttribute(attribute.getName()) == null) {
          out.println("changed " + state.getKey() + ": " + attribute.getName() + " (default)");
          count++;
        }
      }
      Map<String, String> wasChildren = children(was);
      for (Map.Entry<String, String> child : children(now).entrySet()) {
        if (!child.getValue().equals(wasChildren.remove(child.getKey()))) {
          out.println("changed " + state.getKey() + ": " + child.getValue());
          count++;
        }
      }
      for (String child : wasChildren.values()) {
        out.println("changed " + state.getKey() + ": " + child + " (default)");
        count++;
      }
    }
    out.println(count + " setting(s) changed");
  }

  /** The child elements as written, each under its name and its name attribute (or its place). */
  private static Map<String, String> children(Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    for (Element child : element.getChildren()) {
      String name = child.getAttributeValue("name");
      String key = child.getName() + "[" + (name != null ? name : String.valueOf(element.getChildren(child.getName()).indexOf(child))) + "]";
      result.put(key, new XMLOutputter().outputString(child));
    }
    return result;
  }

  /** Prints the labels, fields, check boxes, combo boxes, lists and tables that the component shows, each tab of a tabbed pane in turn. */
  private void describe(Component component, String indent) {
    if (!component.isVisible()) return;
    String text = null;
    if (component instanceof JCheckBox || component instanceof JRadioButton) {
      text = (component instanceof JCheckBox ? "checkbox '" : "radio '") + plain(((AbstractButton)component).getText()) + "' " +
             (((AbstractButton)component).isSelected() ? "[x]" : "[ ]");
    }
    else if (component instanceof JLabel label && label.getText() != null && !label.getText().isBlank()) {
      text = "label '" + plain(label.getText()) + "'";
    }
    else if (component instanceof JTextComponent field && field.isEditable() && !(component instanceof JEditorPane)) {
      text = "field '" + field.getText() + "'";
    }
    else if (component instanceof JEditorPane pane) {
      text = "text '" + plain(pane.getText()).strip().replaceAll("\\s+", " ") + "'";
    }
    else if (component instanceof JComboBox<?> combo) {
      List<String> items = new ArrayList<>();
      for (int i = 0; i < combo.getItemCount(); i++) items.add(shown(combo, combo.getItemAt(i)));
      text = "combo '" + shown(combo, combo.getSelectedItem()) + "' of " + items;
    }
    else if (component instanceof JSpinner spinner) {
      text = "spinner '" + spinner.getValue() + "'";
    }
    else if (component instanceof JTree tree) {
      List<String> rows = new ArrayList<>();
      for (int i = 0; i < tree.getRowCount(); i++) rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
      text = "tree " + rows + (tree.getSelectionPath() == null ? "" : ", selected '" + tree.getSelectionPath().getLastPathComponent() + "'");
    }
    else if (component instanceof JList<?> list) {
      List<String> items = new ArrayList<>();
      for (int i = 0; i < list.getModel().getSize(); i++) items.add(String.valueOf(list.getModel().getElementAt(i)));
      text = "list " + items;
    }
    else if (component instanceof JTable table) {
      StringBuilder rows = new StringBuilder("table");
      for (int c = 0; c < table.getColumnCount(); c++) rows.append(c == 0 ? " " : " | ").append(table.getColumnName(c));
      for (int r = 0; r < table.getRowCount(); r++) {
        rows.append("\n").append(indent).append("  ");
        for (int c = 0; c < table.getColumnCount(); c++) rows.append(c == 0 ? "" : " | ").append(table.getValueAt(r, c));
      }
      text = rows.toString();
    }
    if (component.isEnabled() || text == null) {
      if (text != null) out.println(indent + text);
    }
    else {
      out.println(indent + text + " (disabled)");
    }
    if (component instanceof JTabbedPane tabs) {
      for (int i = 0; i < tabs.getTabCount(); i++) {
        out.println(indent + "tab '" + tabs.getTitleAt(i) + "'");
        Component tab = tabs.getComponentAt(i);
        boolean visible = tab.isVisible();
        tab.setVisible(true);
        describe(tab, indent + "  ");
        tab.setVisible(visible);
      }
    }
    else if (component instanceof Container container && !(component instanceof JComboBox || component instanceof JSpinner || component instanceof JTable ||
                                                           component instanceof JList || component instanceof JTree)) {
      for (Component child : container.getComponents()) describe(child, indent);
    }
  }

  /**
   * Sets the field that the label names (the check box of that text, or the field that the label is for or that follows it); a label
   * path "A/B" presses the browse button of field A, sets B in the dialog that it opens and presses OK there. A problem, or null.
   */
  private String set(Container root, String label, String value) throws Exception {
    int slash = label.indexOf('/');
    Component target = onEdt(() -> find(root, slash < 0 ? label : label.substring(0, slash)));
    if (target == null) return "no field labelled '" + label + "'";
    onEdt(() -> {
      // the person at the screen opens the tab that holds the field first
      for (Component c = target; c.getParent() != null; c = c.getParent()) {
        if (c.getParent() instanceof JTabbedPane tabs) tabs.setSelectedComponent(c);
      }
      return null;
    });
    if (!target.isEnabled()) return "'" + label + "' is disabled";
    if (slash < 0) {
      String problem = onEdt(() -> setValue(target, label, value));
      if (problem == null) out.println("set '" + label + "' to '" + value + "'");
      return problem;
    }
    ComponentWithBrowseButton<?> withButton = (ComponentWithBrowseButton<?>)SwingUtilities.getAncestorOfClass(ComponentWithBrowseButton.class, target);
    if (withButton == null) return "'" + label.substring(0, slash) + "' opens no dialog";
    List<Window> before = List.of(Window.getWindows());
    SwingUtilities.invokeLater(withButton.getButton()::doClick);
    Window dialog = null;
    for (int i = 0; i < 300 && dialog == null; i++) {
      Thread.sleep(100);
      dialog = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && !before.contains(w)).findFirst().orElse(null);
    }
    if (dialog == null) return "'" + label.substring(0, slash) + "' opened no dialog";
    Window shown = dialog;
    onEdt(() -> {
      out.println("dialog '" + ((Dialog)shown).getTitle() + "':");
      describe(((JDialog)shown).getContentPane(), "  ");
      return null;
    });
    String problem = set(((JDialog)shown).getContentPane(), label.substring(slash + 1), value);
    DialogWrapper wrapper = DialogWrapper.findInstance(shown);
    String refused = problem != null ? null : onEdt(() -> {
      wrapper.getOKAction().actionPerformed(null);
      return shown.isShowing() ? wrapper.getErrorText() : null;
    });
    if (shown.isShowing()) SwingUtilities.invokeAndWait(wrapper::doCancelAction);
    return problem != null ? problem : refused != null ? "not applied: " + refused : null;
  }

  private static Component find(Container root, String label) {
    List<Component> all = new ArrayList<>();
    collect(root, all);
    for (int i = 0; i < all.size(); i++) {
      Component c = all.get(i);
      String text = c instanceof AbstractButton button ? button.getText() : c instanceof JLabel l ? l.getText() : null;
      if (text == null || !plain(text).replaceAll("[:\\s]+$", "").equals(label)) continue;
      if (c instanceof AbstractButton) return c;
      Component labelled = ((JLabel)c).getLabelFor();
      if (labelled instanceof ComponentWithBrowseButton<?> withButton) return withButton.getChildComponent();
      if (labelled != null) return labelled;
      for (int j = i + 1; j < all.size(); j++) if (input(all.get(j))) return all.get(j);
    }
    return null;
  }

  /** Sets the field, check box, spinner or combo box to the value, or presses the button (value press), as the person at the screen would; a problem, or null. */
  private static String setValue(Component target, String label, String value) {
    if (target instanceof AbstractButton button && !(target instanceof JToggleButton)) {
      if (!value.equals("press")) return "'" + label + "' is a button: press it with '" + label + "=press'";
      button.doClick();
    }
    else if (target instanceof AbstractButton button) {
      if (!value.matches("(?i)true|false")) return "not applied: '" + label + "' is a check box: true or false, not '" + value + "'";
      if (button.isSelected() != Boolean.parseBoolean(value)) button.doClick();
    }
    else if (target instanceof JTextComponent field) {
      field.setText(value);
    }
    else if (target instanceof JSpinner spinner) {
      spinner.setValue(spinner.getValue() instanceof Integer ? (Object)Integer.valueOf(value) : value);
    }
    else if (target instanceof JComboBox<?> combo) {
      List<String> items = new ArrayList<>();
      for (int i = 0; i < combo.getItemCount(); i++) {
        items.add(shown(combo, combo.getItemAt(i)));
        if (items.get(i).equals(value) || items.get(i).startsWith(value + " ")) {
          combo.setSelectedIndex(i);
          return null;
        }
      }
      if (!combo.isEditable()) return "'" + label + "' offers no '" + value + "' (" + items + ")";
      combo.setSelectedItem(value);
    }
    else {
      return "'" + label + "' is not a field (" + target.getClass().getSimpleName() + ")";
    }
    return null;
  }

  private static void collect(Component component, List<Component> all) {
    if (!component.isVisible() && !(component.getParent() instanceof JTabbedPane)) return;
    all.add(component);
    if (component instanceof Container container && !(component instanceof JComboBox) && !(component instanceof JSpinner)) {
      for (Component child : container.getComponents()) collect(child, all);
    }
  }

  private static boolean input(Component c) {
    return c instanceof JTextComponent field && field.isEditable() || c instanceof JComboBox || c instanceof JSpinner || c instanceof JCheckBox;
  }

  /** The text the combo box's renderer shows for the item. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static String shown(JComboBox<?> combo, Object item) {
    Component rendered = ((ListCellRenderer)combo.getRenderer()).getListCellRendererComponent(new JList<>(), item, -1, false, false);
    return rendered instanceof JLabel label && label.getText() != null ? plain(label.getText()) : String.valueOf(item);
  }

  /** The text without its HTML tags, if it is HTML. */
  private static String plain(String text) {
    if (text == null) return "";
    return (text.regionMatches(true, 0, "<html>", 0, 6) ? text.replaceAll("<[^>]*>", "") : text).strip();
  }
}
