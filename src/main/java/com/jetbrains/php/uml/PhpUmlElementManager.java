/*
 * Supplies the diagram framework with the PHP view of nodes: which elements may be nodes (classes
 * and directories), how they are picked up from an action's data context, which members appear
 * inside a class node, and how each is drawn as colored text. The presentation helpers build a
 * SimpleColoredText with PHP highlighting keys, then derive a copy that carries a shared style,
 * which italicizes non-physical elements. getItemName sends each item to the helper for its type.
 * Nodes never collapse and never contain one another.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUmlElementManager extends AbstractDiagramElementManager<PsiElement> {
  private static SimpleColoredText getClassPresentableName(PhpClass phpClass) {
    SimpleColoredText text = new SimpleColoredText();
    // Interfaces take the interface highlighting key and all other classes take the class key, so
    // the two look different on the diagram.
    final TextAttributesKey textAttributesKey = phpClass.isInterface() ? PhpHighlightingData.INTERFACE : PhpHighlightingData.CLASS;
    PhpUmlUtil.appendColored(text, textAttributesKey, phpClass.getName());
    return text.derive(getCommonStyleAttributes(phpClass), false);
  }

  private static SimpleColoredText getMethodPresentableName(Method method) {
    return getMethodSignature(method).derive(getCommonStyleAttributes(method), false);
  }

  private static SimpleColoredText getFieldPresentableName(@NotNull Field field) {
    SimpleColoredText text = new SimpleColoredText();
    // Static is checked before visibility, so a private static field gets STATIC_FIELD; among
    // instance fields private comes first, then protected, and anything else gets the plain
    // instance-field key.
    TextAttributesKey textAttributesKey = field.getModifier().isStatic() ? PhpHighlightingData.STATIC_FIELD
                                                                         : field.getModifier().isPrivate()
                                                                           ? PhpHighlightingData.PRIVATE_INSTANCE_FIELD
                                                                           : field.getModifier().isProtected()
                                                                             ? PhpHighlightingData.PROTECTED_INSTANCE_FIELD
                                                                             : PhpHighlightingData.INSTANCE_FIELD;
    PhpUmlUtil.appendColored(text, textAttributesKey, field.getName());
    return text.derive(getCommonStyleAttributes(field), false);
  }

  private static SimpleColoredText getDirectoryPresentableName(@NotNull PsiDirectory directory) {
    // Directory names get no highlighting key, only the shared style.
    return new SimpleColoredText(directory.getName(), getCommonStyleAttributes(directory));
  }

  @NotNull
  private static SimpleColoredText getMethodSignature(@NotNull Method method) {
    SimpleColoredText signature = new SimpleColoredText();
    PhpUmlUtil.appendColored(signature, PhpHighlightingData.FUNCTION, method.getName());
    PhpUmlUtil.appendColored(signature, PhpHighlightingData.PARENTHESES, "(", 1);

    Parameter[] parameters = method.getParameters();
    for (int i = 0, length = parameters.length; i < length; ++i) {
      Parameter param = parameters[i];
      PhpUmlUtil.appendColored(signature, PhpHighlightingData.PARAMETER, param.getName());
      // The separator goes only between parameters, so the last one has no trailing comma.
      if (i != parameters.length - 1) {
        PhpUmlUtil.appendColored(signature, PhpHighlightingData.COMMA, ", ", 1);
      }
    }

    PhpUmlUtil.appendColored(signature, PhpHighlightingData.PARENTHESES, ")", 1);
    return signature;
  }

  @NotNull
  private static SimpleTextAttributes getCommonStyleAttributes(@NotNull PsiElement psiElement) {
    return new SimpleTextAttributes(getCommonStyleFor(psiElement), null);
  }

  @SimpleTextAttributes.StyleAttributeConstant
  private static int getCommonStyleFor(@NotNull PsiElement psiElement) {
    int style = SimpleTextAttributes.STYLE_PLAIN;
    if (!psiElement.isPhysical()) {
      style |= SimpleTextAttributes.STYLE_ITALIC;
    }

    return style;
  }

  @Override
  public boolean isAcceptableAsNode(@Nullable final Object element) {
    // Methods and fields are never nodes themselves; they only appear as items inside a class
    // node.
    return element instanceof PhpClass || element instanceof PsiDirectory;
  }

  @Override
  @Nullable
  public PsiElement findInDataContext(@NotNull DataContext context) {
    // Checks run in order: no project gives null, a class is used as is, a directory counts only
    // if PHP files lie somewhere under it, and a PHP file gives its first class; anything else, or
    // a file with no classes, gives null.
    final PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(context);
    final Project project = CommonDataKeys.PROJECT.getData(context);
    if (project == null) return null;
    if (element instanceof PhpClass) return element;
    if (element instanceof PsiDirectory && containsPhpFiles((PsiDirectory)element)) {
      return element;
    }
    if (element instanceof PhpFile) {
      Collection<PhpClass> classes = PhpPsiUtil.findAllClasses((PhpFile) element);
      if (classes.size() > 0) {
        return classes.iterator().next();
      }
    }
    return null;
  }

  private static boolean containsPhpFiles(@NotNull PsiDirectory element) {
    // While indexing is running (dumb mode) the file-type index is not queried and the directory
    // is rejected; the true flag makes the scope include subdirectories.
    return !DumbService.isDumb(element.getProject()) && FileTypeIndex.containsFileOfType(PhpFileType.INSTANCE, GlobalSearchScopesCore.directoryScope(element, true));
  }

  @NotNull
  @Override
  public Collection<PsiElement> findElementsInDataContext(@NotNull DataContext context) {
    // Gathers the classes of every selected PHP file and ignores directories and other selections;
    // if there is no selection array, an empty list is returned.
    List<PsiElement> classes = new ArrayList<>();
    PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context);
    if (elements != null) {
      for (PsiElement file : elements) {
        if (file instanceof PhpFile) {
          classes.addAll(PhpPsiUtil.findAllClasses((PhpFile) file));
        }
      }
    }
    return classes;
  }

  @Override
  public PsiElement @NotNull [] getNodeItems(PsiElement psiElement) {
    if (psiElement instanceof PhpClass) {
      final List<PsiElement> elements = new ArrayList<>();

      // A class that is no longer valid yields no items, so its PSI is not read.
      if (!psiElement.isValid()) return PsiElement.EMPTY_ARRAY;

      // Fields are added before methods, and only members the class declares itself, not inherited
      // ones.
      ContainerUtil.addAll(elements, ((PhpClass)psiElement).getOwnFields());
      ContainerUtil.addAll(elements, ((PhpClass)psiElement).getOwnMethods());

      return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : PsiUtilCore.toPsiElementArray(elements);
    }
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  public boolean canCollapse(PsiElement element) {
    // Returning false here and in isContainerFor keeps the diagram flat, with no folding and no
    // nesting.
    return false;
  }

  @Override
  public boolean isContainerFor(PsiElement parent, PsiElement child) {
    return false;
  }

  @Override
  @Nullable
  public String getElementTitle(PsiElement element) {
    // Any element that is not a class is cast to a directory, which matches the two node kinds
    // that isAcceptableAsNode allows.
    if (element instanceof PhpClass) {
      return ((PhpClass) element).getName();
    }
    return ((PsiDirectory) element).getName();
  }

  @Override
  @Nullable
  public SimpleColoredText getItemName(@Nullable PsiElement nodeElement, @Nullable Object nodeItem, @NotNull DiagramBuilder builder) {
    // Tries Method, Field, PhpClass and PsiDirectory in that order; any other item, or null, gives
    // null.
    if (nodeItem instanceof Method) {
      return getMethodPresentableName((Method)nodeItem);
    }
    if (nodeItem instanceof Field) {
      return getFieldPresentableName((Field) nodeItem);
    }
    if (nodeItem instanceof PhpClass) {
      return getClassPresentableName((PhpClass)nodeItem);
    }
    if (nodeItem instanceof PsiDirectory) {
      return getDirectoryPresentableName((PsiDirectory)nodeItem);
    }
    return null;
  }

  @Override
  @Nullable
  public SimpleColoredText getItemType(@Nullable Object element) {
    // No type text is shown beside any item.
    return null;
  }

  @Override
  public @Nullable @Nls String getNodeTooltip(PsiElement element) {
    // A directory's tooltip is its presentable text, then a space, then its location string; every
    // other element gets an empty string.
    if (element instanceof PsiDirectory) {
      final ItemPresentation presentation = PhpPresentationUtil.getDirectoryPresentation((PsiDirectory) element);
      return presentation.getPresentableText() + " " + presentation.getLocationString();
    }
    return "";
  }

  @Override
  public @Nullable @Nls String getEditorTitle(PsiElement element, @NotNull Collection<PsiElement> additionalElements) {
    // When other elements are on the diagram too, the title names a directory: the parent of a
    // directory element, or the directory holding a class's file. A class in Model/User.php
    // therefore gives the directory message for Model. If there are no extra elements, or no
    // parent directory, the superclass decides the title.
    if (additionalElements.size() > 0) {
      PsiDirectory dir;
      if (element instanceof PsiDirectory) {
        dir = (PsiDirectory) element.getParent();
      } else {
        dir = element.getContainingFile().getParent();
      }
      if (dir != null) {
        return PhpBundle.message("display.name.directory.0", dir.getName());
      }
    }
    return super.getEditorTitle(element, additionalElements);
  }
}
