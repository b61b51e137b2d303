package com.jetbrains.php.lang.inspections.reference;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.codeInspection.reference.RefEntity;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.EnumMap;
import java.util.Map;

/**
 * Which declarations the unused-declaration analysis reports: each kind can be switched off, and for methods and
 * fields the weakest visibility that is still reported can be chosen (reporting public members too, or only
 * protected and private ones...). The choices are stored in the inspection's settings.
 */
public class PhpMembersToReportOptionsPanel {
  public enum Kind { CLASSES, FUNCTIONS, METHODS, FIELDS, CONSTANTS }

  private static final String KIND_ATTRIBUTE_PREFIX = "report_";
  private static final String VISIBILITY_ATTRIBUTE_SUFFIX = "_visibility";

  /**
   * Both maps get an entry for every kind in the constructor. The unboxing in isAccepted and
   * writeSettings relies on that.
   */
  private final Map<Kind, Boolean> myReported = new EnumMap<>(Kind.class);
  private final Map<Kind, PhpModifier.Access> myVisibility = new EnumMap<>(Kind.class);

  public PhpMembersToReportOptionsPanel() {
    for (Kind kind : Kind.values()) {
      myReported.put(kind, true);
      myVisibility.put(kind, PhpModifier.Access.PUBLIC);
    }
  }

  /**
   * Methods and fields are tested before functions and classes, so an element that matches more
   * than one test counts as a member.
   */
  private static Kind kindOf(@NotNull UserDataHolder owner) {
    if (owner instanceof PhpRefMethod || owner instanceof Method) return Kind.METHODS;
    if (owner instanceof PhpRefField || owner instanceof Field) return Kind.FIELDS;
    if (owner instanceof PhpRefClass || owner instanceof PhpClass) return Kind.CLASSES;
    if (owner instanceof PhpRefFunction || owner instanceof Function) return Kind.FUNCTIONS;
    if (owner instanceof PhpRefConstant || owner instanceof Constant) return Kind.CONSTANTS;
    // Other owners have no kind; isAccepted reports them and getAcceptedVisibility treats them as
    // public.
    return null;
  }

  /** Whether declarations of the owner's kind are reported at all; declarations of other kinds always are. */
  public boolean isAccepted(@NotNull UserDataHolder listOwner) {
    Kind kind = kindOf(listOwner);
    return kind == null || myReported.get(kind);
  }

  /** Whether the owner is a class member, for which the reported visibility applies. */
  public boolean isComparableByVisibility(@NotNull UserDataHolder listOwner) {
    Kind kind = kindOf(listOwner);
    // Methods and fields only, whether given as a graph node or as the declaration itself.
    return (kind == Kind.METHODS || kind == Kind.FIELDS) && (listOwner instanceof RefEntity || listOwner instanceof Method || listOwner instanceof Field);
  }

  /** The weakest visibility of the owner's kind that is reported. */
  public @NotNull PhpModifier.Access getAcceptedVisibility(@NotNull UserDataHolder listOwner) {
    Kind kind = kindOf(listOwner);
    // Public, the weakest visibility, means members of every visibility are reported.
    return kind != null ? myVisibility.get(kind) : PhpModifier.Access.PUBLIC;
  }

  public void setReported(@NotNull Kind kind, boolean reported) {
    myReported.put(kind, reported);
  }

  public void setAcceptedVisibility(@NotNull Kind kind, @NotNull PhpModifier.Access access) {
    myVisibility.put(kind, access);
  }

  public void readSettings(@NotNull Element node) {
    for (Kind kind : Kind.values()) {
      // Attribute names such as "report_methods" and "report_methods_visibility".
      String name = kind.name().toLowerCase();
      String reported = node.getAttributeValue(KIND_ATTRIBUTE_PREFIX + name);
      // A missing attribute keeps the current value; parseBoolean reads anything but "true" (in
      // any case) as false.
      if (reported != null) myReported.put(kind, Boolean.parseBoolean(reported));
      String visibility = node.getAttributeValue(KIND_ATTRIBUTE_PREFIX + name + VISIBILITY_ATTRIBUTE_SUFFIX);
      if (visibility != null) {
        for (PhpModifier.Access access : PhpModifier.Access.values()) {
          // Visibility names are matched ignoring case, and an unknown name leaves the current
          // value.
          if (access.name().equalsIgnoreCase(visibility)) myVisibility.put(kind, access);
        }
      }
    }
  }

  /** Stores only what differs from the defaults (every kind reported, down to public). */
  public void writeSettings(@NotNull Element node) {
    for (Kind kind : Kind.values()) {
      String name = kind.name().toLowerCase();
      // Only "false" is ever written, and reporting is the default, so a fresh panel reading the
      // node gets back the same choices.
      if (!myReported.get(kind)) node.setAttribute(KIND_ATTRIBUTE_PREFIX + name, "false");
      if (myVisibility.get(kind) != PhpModifier.Access.PUBLIC) {
        node.setAttribute(KIND_ATTRIBUTE_PREFIX + name + VISIBILITY_ATTRIBUTE_SUFFIX, myVisibility.get(kind).name().toLowerCase());
      }
    }
  }

  public @NotNull JComponent createOptionsPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (Kind kind : Kind.values()) {
      JPanel row = new JPanel();
      // Bundle keys such as "members.to.report.methods", the same key the patterns panel uses for
      // a column name.
      JCheckBox checkBox = new JCheckBox(PhpBundle.message("members.to.report." + kind.name().toLowerCase()), myReported.get(kind));
      // Changes go straight into the maps, with no separate apply step.
      checkBox.addActionListener(e -> myReported.put(kind, checkBox.isSelected()));
      row.add(checkBox);
      // A visibility choice only where isComparableByVisibility can hold.
      if (kind == Kind.METHODS || kind == Kind.FIELDS) {
        JComboBox<PhpModifier.Access> visibility = new JComboBox<>(PhpModifier.Access.values());
        visibility.setSelectedItem(myVisibility.get(kind));
        visibility.addActionListener(e -> myVisibility.put(kind, (PhpModifier.Access)visibility.getSelectedItem()));
        row.add(visibility);
      }
      panel.add(row);
    }
    return panel;
  }
}
