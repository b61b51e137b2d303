// Stand-in for the IDE platform's InspectionProfileEntry: what every inspection has (names, group, options, stored settings).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public abstract class InspectionProfileEntry {
  private String myShortName;
  private String myDisplayName;
  private String myGroupDisplayName;
  private String[] myGroupPath;

  /** Called by the host with what the registration says; an inspection's own overrides win. */
  public void setNames(@Nullable String shortName, @Nullable String displayName, @Nullable String groupDisplayName, String @Nullable [] groupPath) {
    myShortName = shortName;
    myDisplayName = displayName;
    myGroupDisplayName = groupDisplayName;
    myGroupPath = groupPath;
  }

  /** The registered short name, else the class name without its "Inspection" suffix. */
  public @NonNls @NotNull String getShortName() {
    if (myShortName != null) return myShortName;
    return getShortName(getClass().getSimpleName());
  }

  public static @NonNls @NotNull String getShortName(@NotNull String className) {
    return className.endsWith("Inspection") ? className.substring(0, className.length() - "Inspection".length()) : className;
  }

  public @Nls @NotNull String getDisplayName() { return myDisplayName != null ? myDisplayName : getShortName(); }

  public @Nls @NotNull String getGroupDisplayName() { return myGroupDisplayName != null ? myGroupDisplayName : ""; }

  public @Nls String @NotNull [] getGroupPath() {
    if (myGroupPath != null) return myGroupPath;
    String group = getGroupDisplayName();
    return group.isEmpty() ? new String[0] : new String[]{group};
  }

  public boolean isEnabledByDefault() { return false; }

  public @Nullable String getStaticDescription() { return null; }

  public @NonNls @Nullable String getAlternativeID() { return null; }

  /** The id that suppression comments name. */
  public @NonNls @NotNull String getSuppressId() { return getShortName(); }

  /** Whether a suppression comment or annotation switches this inspection off at the element. */
  public boolean isSuppressedFor(@NotNull PsiElement element) {
    java.util.Set<com.intellij.lang.Language> languages = new java.util.LinkedHashSet<>();
    languages.add(element.getLanguage());
    com.intellij.psi.PsiFile file = element.getContainingFile();
    if (file != null) languages.add(file.getLanguage());
    for (com.intellij.lang.Language language : languages) {
      for (InspectionSuppressor suppressor : LanguageInspectionSuppressors.INSTANCE.allForLanguage(language)) {
        if (suppressor.isSuppressedFor(element, getSuppressId())) return true;
      }
    }
    return false;
  }

  /**
   * Always an empty array in this stub, unlike the platform, which collects the batch suppression
   * actions of the suppressors for the element's language.
   */
  public SuppressQuickFix @NotNull [] getBatchSuppressActions(@Nullable PsiElement element) { return new SuppressQuickFix[0]; }

  public @Nullable JComponent createOptionsPanel() { return null; }

  /** Reads the stored options (the public fields) back from the profile. */
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    XmlSerializer.deserializeInto(this, node);
  }

  /** Stores the options (the public fields) into the profile. */
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    XmlSerializer.serializeInto(this, node);
  }

  public void cleanup(@NotNull Project project) { }
}
