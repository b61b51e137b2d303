/*
 * Base for PHP local inspections. It supplies shared group paths, a short name taken from the
 * concrete class's simple name, and settings persistence through XmlSerializer. The session-aware
 * buildVisitor is the entry point. It returns an empty visitor when the project's language level
 * is below the subclass's minimum, or when the file's language is PhpLanguage.INJECTABLE_INSTANCE.
 * Otherwise it passes a holder, wrapped or not, to the inherited three-argument buildVisitor,
 * which in LocalInspectionTool delegates to the abstract two-argument one. Subclasses that return
 * a non-null PHP 8 severity get a holder that rewrites each problem's highlight type from
 * PHP8_SEVERITY, plus an options panel for choosing that severity.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.configurationStore.XmlSerializer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.inspections.optionsPanels.PhpSeverityChoosersKt;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import javax.swing.JComponent;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpInspection extends LocalInspectionTool {

  /**
   * Root of all group paths: getGroupDisplayName returns its single entry, and each array below is
   * this root with one more localized segment appended.
   */
  public static final String[] GROUP_PATH = {PhpBundle.message("inspection.group")};

  public static final String[] GROUP_PATH_GENERAL = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.general"));
  public static final String[] GROUP_PATH_UNUSED = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.unused"));
  public static final String[] GROUP_PATH_UNDEFINED = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.undefined"));
  public static final String[] GROUP_PATH_CONTROL_FLOW = ArrayUtil.append(GROUP_PATH,PhpBundle.message("inspection.group.control.flow"));
  public static final String[] GROUP_PATH_PHPDOC = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.php.doc"));
  public static final String[] GROUP_PATH_PROBABLY_BUG = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.probably.bug"));
  public static final String[] GROUP_PATH_TYPE_COMPATIBILITY = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.type.compatibility"));
  public static final String[] GROUP_PATH_CODE_SMELL = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.code.smell"));

  public static final String[] GROUP_PATH_CODE_STYLE = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.code.style"));
  /**
   * Named differently from the GROUP_PATH_* arrays, but built the same way under the same root.
   */
  public static final String[] CODE_STYLE_NAMING_CONVENTIONS = ArrayUtil.append(GROUP_PATH, PhpBundle.message("inspection.group.naming.convention"));

  /**
   * Computed per instance from the runtime class, so each subclass's short name is its own simple
   * name without overriding getShortName.
   */
  private final String mySimpleName = getClass().getSimpleName();
  /**
   * Holds the name of the chosen PHP 8 highlight type. It starts as the name of the subclass's
   * default severity, or as an empty string when there is none, and it is saved and restored along
   * with the other settings.
   */
  public String PHP8_SEVERITY = getPhp8CustomSeverity() != null ? getPhp8CustomSeverity().name() : "";

  // override if you have local options
  public void resetOptions() {
  }

  @Override
  public @Nls @NotNull String getGroupDisplayName() {
    return GROUP_PATH[0];
  }

  @Override
  public @NonNls @NotNull String getShortName() {
    return mySimpleName;
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }



  @Override
  public abstract @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    // Both checks run before any visitor is built, so for an unsupported language level or an
    // injected-PHP file the subclass's buildVisitor is never called and nothing is reported.
    if (!isLanguageLevelSupported(holder.getProject()) ||
        holder.getFile().getLanguage().is(PhpLanguage.INJECTABLE_INSTANCE)) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }

    ProblemHighlightType php8CustomSeverity = this.getPhp8CustomSeverity();
    if (php8CustomSeverity != null) {
      // The severity override applies only at PHP 8.0 or later. At a lower level, or when the
      // subclass has no PHP 8 severity, the original holder is used unchanged.
      if (PhpLanguageLevel.current(holder.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
        // The wrapper takes the original holder's manager, file and on-the-fly flag, but forwards
        // each problem to the original holder instead of keeping it.
        ProblemsHolder delegateWithUpdatedSeverity = new ProblemsHolder(
          holder.getManager(), holder.getFile(), holder.isOnTheFly()) {

          @Override
          public void registerProblem(@NotNull ProblemDescriptor problemDescriptor) {
            // PHP8_SEVERITY is read for each problem rather than once when the visitor is built,
            // so the value current at registration time is used.
            ProblemHighlightType highlightingType = PhpSeverityChoosersKt.getProblemHighlightType(PHP8_SEVERITY);
            holder.registerProblem(copyDescriptorWithHighlightType(problemDescriptor, highlightingType));
          }

          private @NotNull ProblemDescriptorBase copyDescriptorWithHighlightType(@NotNull ProblemDescriptor problemDescriptor,
                                                                                 ProblemHighlightType highlightingType) {
            // Every descriptor property is copied except the highlight type, which is replaced.
            // The fixes array is cast to LocalQuickFix[] because this constructor takes that type.
            return new ProblemDescriptorBase(
              problemDescriptor.getStartElement(),
              problemDescriptor.getEndElement(),
              problemDescriptor.getDescriptionTemplate(),
              (LocalQuickFix[])problemDescriptor.getFixes(),
              highlightingType,
              problemDescriptor.isAfterEndOfLine(),
              problemDescriptor.getTextRangeInElement(),
              problemDescriptor.showTooltip(),
              holder.isOnTheFly());
          }
        };
        return super.buildVisitor(delegateWithUpdatedSeverity, isOnTheFly, session);
      }
    }
    return super.buildVisitor(holder, isOnTheFly, session);
  }

  /**
   * A null minimum means the inspection runs at every level. Otherwise the configured level must
   * be at least the minimum: for example, a minimum of PHP 8.0 turns the inspection off in a
   * project set to PHP 7.4.
   */
  protected boolean isLanguageLevelSupported(@NotNull Project project) {
    PhpLanguageLevel minLevel = getMinimumSupportedLanguageLevel();
    return minLevel == null || PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(minLevel);
  }

  /**
   * Override to switch the inspection off for projects configured below a given level.
   */
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return null;
  }

  /**
   * Override to opt into PHP 8 severity handling. A non-null value becomes the initial
   * PHP8_SEVERITY and enables both the holder wrapper and the options panel.
   */
  protected @Nullable ProblemHighlightType getPhp8CustomSeverity() {
    return null;
  }

  @Override
  public @Nullable JComponent createOptionsPanel() {
    // No options panel unless the subclass provides a PHP 8 severity.
    return getPhp8CustomSeverity() != null ? PhpSeverityChoosersKt.php8SeverityChooserPanel(this) : null;
  }

  @Override
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    // Copies stored values from the XML element into this instance's serializable state,
    // PHP8_SEVERITY included; writeSettings below is its counterpart.
    XmlSerializer.deserializeInto(node, this);
  }

  @Override
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    XmlSerializer.serializeObjectInto(this, node);
  }

  /**
   * Base for visitors that search a subtree for a reference. Subclasses set foundRef to true when
   * they find one, and visitElement then stops recursing, so the walk ends early.
   */
  abstract static class PhpReferenceSearchVisitor extends PhpRecursiveElementVisitor {
    protected final Ref<Boolean> foundRef = Ref.create(false);

    public boolean isReferenceFound() {
      return foundRef.get();
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Once foundRef is true, no further element is descended into. Nothing here resets the flag,
      // so a visitor instance answers a single search.
      if (!foundRef.get()) {
        super.visitElement(element);
      }
    }
  }
}
