package com.jetbrains.php.phing.dom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomTarget;
import com.intellij.util.xml.GenericDomValue;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedElement;
import com.jetbrains.php.phing.dom.predefined.PhingPredefinedProject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for Phing build files: the DOM of a file, the DOM targets of elements, and the marks of
 * files that the user added as Phing build files.
 */
public final class PhingUtils {
  @NonNls private static final String PROJECT_TAG = "project";

  /** Files added as Phing build files, recognized even without the name and default attributes. */
  private static final Set<VirtualFile> ourMarkedFiles = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  private PhingUtils() {
  }

  public static @Nullable DomTarget getDomTarget(@NotNull DomElement element) {
    return DomTarget.getTarget(element);
  }

  /** The element may be given by one of its interfaces (as a tag-defining element); only DOM elements have targets. */
  public static @Nullable DomTarget getDomTarget(@NotNull Object element, @Nullable GenericDomValue<?> nameElement) {
    return element instanceof DomElement ? DomTarget.getTarget((DomElement)element, nameElement) : null;
  }

  public static boolean isPhingMarkedFile(@NotNull VirtualFile file) {
    return ourMarkedFiles.contains(file);
  }

  public static void markFileAsPhingFile(@NotNull VirtualFile file, @NotNull Project project, boolean value) {
    if (value) {
      ourMarkedFiles.add(file);
    }
    else {
      ourMarkedFiles.remove(file);
    }
  }

  /**
   * Build files of Ant are claimed by the Ant support, which this IDE does not bundle, so no file
   * belongs to another build framework here.
   */
  public static boolean belongsToOtherFramework(@NotNull VirtualFile file) {
    return false;
  }

  public static @Nullable PsiFile getPhingXmlFile(@NotNull VirtualFile file, @NotNull Project project) {
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    return psiFile instanceof XmlFile ? psiFile : null;
  }

  /** The project element of a file recognized as a Phing build file; null for any other file. */
  public static @Nullable PhingPredefinedProject getPhingDomProject(@Nullable PsiFile file) {
    if (!(file instanceof XmlFile)) return null;
    final DomFileElement<PhingPredefinedProject> fileElement =
      DomManager.getDomManager(file.getProject()).getFileElement((XmlFile)file, PhingPredefinedProject.class);
    return fileElement == null ? null : fileElement.getRootElement();
  }

  /**
   * The project element of a file that another build file includes (import, phing task): such a
   * file is taken as a Phing build file whenever its root tag is project, and is marked so.
   */
  public static @Nullable PhingPredefinedProject getPhingDomProjectForcePhingFile(@Nullable PsiFile file) {
    if (!(file instanceof XmlFile)) return null;
    final PhingPredefinedProject project = getPhingDomProject(file);
    if (project != null) return project;
    final XmlTag rootTag = ((XmlFile)file).getRootTag();
    final VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    if (rootTag == null || !PROJECT_TAG.equals(rootTag.getName()) || virtualFile == null) return null;
    markFileAsPhingFile(virtualFile, file.getProject(), true);
    return getPhingDomProject(file);
  }

  /** The Phing element a converter works for: the invocation element or the nearest one around it. */
  public static @Nullable PhingPredefinedElement getInvocationBFDomElement(@NotNull ConvertContext context) {
    return context.getInvocationElement().getParentOfType(PhingPredefinedElement.class, false);
  }
}
