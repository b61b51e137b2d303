/*
 * Puts a gutter icon on the name of each named PHP function or method that some meta declaration
 * refers to, and lets the user jump to that declaration. collectSlowLineMarkers filters
 * identifiers, then getMetaDeclarationInfoTypes queries three file-based indexes (type-mapping
 * overrides, expected arguments, exit points) and gathers MetaDeclarationInfoType records, each
 * holding a declaration kind, the function's signature and a file. The same record collection
 * feeds both the tooltip renderer and NavigateToMetaDeclarationAction. On a click, that action
 * opens the file directly for a single record or shows a popup to choose among several, computing
 * the target offset only at that point by scanning the file's calls.
 */
package com.jetbrains.php.codeInsight;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpExitPointNoReturnProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpExitPointFunctionData;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpExitPointFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTypeInferenceMappingIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;

import icons.PhpIcons;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMetaDeclarationLineMarkerProvider extends LineMarkerProviderDescriptor {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @Override
  public @Nullable("null means disabled") String getName() {
    return PhpBundle.message("meta.declaration.line.marker.name");
  }

  /**
   * No marker is built in the fast pass; every marker comes from collectSlowLineMarkers, which is
   * where the index queries run.
   */
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
    for (PsiElement element : elements) {
      // Only identifier tokens pass, and the check below keeps just the one that is the function's
      // own name identifier, so each function gets at most one marker.
      if (!PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER)) {
        continue;
      }
      Function function = ObjectUtils.tryCast(element.getParent(), Function.class);
      // Methods declared in PhpDoc and closures are skipped here, and methods of anonymous classes
      // just below.
      if (function == null || function.getNameIdentifier() != element ||
          function instanceof PhpDocMethod || function.isClosure()) {
        continue;
      }
      if (function instanceof Method methodFunction) {
        PhpClass aClass = methodFunction.getContainingClass();
        if (aClass != null && aClass.isAnonymous()) {
          continue;
        }
      }
      // An empty result means no index refers to this function, so no icon is added.
      Collection<MetaDeclarationInfoType> metaDeclarationInfoTypes = getMetaDeclarationInfoTypes(function);
      if (metaDeclarationInfoTypes.isEmpty()) {
        continue;
      }
      // The tooltip renderer and the navigation handler receive the same collection, so the text
      // shown and the choices offered always agree.
      LineMarkerInfo<PsiElement> info = new LineMarkerInfo<>(
        element,
        element.getTextRange(),
        PhpIcons.Metadata,
        createTypeHintRenderer(function, metaDeclarationInfoTypes),
        new NavigateToMetaDeclarationAction(metaDeclarationInfoTypes),
        GutterIconRenderer.Alignment.RIGHT
      );
      result.add(info);
    }
  }

  /**
   * getOnlyItem returns null for zero or several items, so the specific message appears only when
   * exactly one record exists; for example a lone override record shows its instruction name, such
   * as "type", together with the function name.
   */
  private static @NotNull com.intellij.util.Function<PsiElement,String> createTypeHintRenderer(Function function, Collection<MetaDeclarationInfoType> metaDeclarationInfoTypes) {
    return element -> {
      var onlyDeclarationInfo = ContainerUtil.getOnlyItem(metaDeclarationInfoTypes);
      return onlyDeclarationInfo != null
             ? PhpBundle.message("meta.declaration.exists", onlyDeclarationInfo.getName(), function.getName())
             : PhpBundle.message("meta.multiple.declaration.exists", function.getName());
    };
  }

  /**
   * The LinkedHashSet keeps insertion order (overrides, then expected arguments, then exit
   * points), which becomes the popup order, and drops records that are equal by kind, signature
   * and file, so two expectedArguments calls for one function in one file yield a single entry.
   */
  private static Collection<MetaDeclarationInfoType> getMetaDeclarationInfoTypes(Function function) {
    Collection<MetaDeclarationInfoType> result = new LinkedHashSet<>();
    addFromTypeOverrides(function, result);
    addFromExpectedArguments(function, result);
    addFromExitPoints(function, result);
    return result;
  }

  /**
   * Walks every key of the exit-point index and tests each value against this function, so the
   * work grows with the size of that index. Entries that came from attributes are excluded,
   * leaving only declarations made in meta files.
   */
  private static void addFromExitPoints(Function function, Collection<MetaDeclarationInfoType> result) {
    for (String s : FileBasedIndex.getInstance().getAllKeys(PhpExitPointFunctionIndex.KEY, function.getProject())) {
      FileBasedIndex.getInstance().processValues(PhpExitPointFunctionIndex.KEY, s, null, (file, value) -> {
        for (PhpExitPointFunctionData data : value) {
          if (!data.fromAttribute() && PhpExitPointNoReturnProvider.matchesFunction(function, data)) {
            result.add(new MetaDeclarationInfoType("exitPoint", function, file));
          }
        }
        // Returning true keeps the index processing going through every file and value.
        return true;
      }, GlobalSearchScope.allScope(function.getProject()));
    }
  }

  /**
   * Looked up by the function's fully qualified name; values from files that isMeta rejects are
   * ignored, but processing continues.
   */
  private static void addFromExpectedArguments(Function function, Collection<MetaDeclarationInfoType> result) {
    FileBasedIndex.getInstance().processValues(PhpExpectedFunctionArgumentsIndex.KEY, function.getFQN(), null, (file, value) -> {
      if (!PhpParameterBasedTypeProvider.isMeta(file)) return true;
      result.add(new MetaDeclarationInfoType("expectedArguments", function, file));
      return true;
    }, createScope(function));
  }

  /**
   * Looked up by the function's type signature; each type-mapping key in a value yields an
   * override record whose display name is the instruction name from getInstructionName.
   */
  private static void addFromTypeOverrides(Function function, Collection<MetaDeclarationInfoType> result) {
    String signature = PhpTypeSignatureKey.getSignature(function);
    FileBasedIndex.getInstance().processValues(PhpMetaTypeInferenceMappingIndex.KEY, signature, null, (file, value) -> {
      for (String typeMapping : value.getKeys()) {
        final String instructionName = getInstructionName(typeMapping);
        result.add(new MetaDeclarationInfoType("override", function, file) {
          @Override
          protected @NotNull Stream<FunctionReference> metaReferencedDirectives(PsiFile file) {
            return super.metaReferencedDirectives(file)
              .filter(f -> {
                // Narrows the override calls to those whose second argument is a call named after
                // this record's instruction, so navigation lands on, for example, the override
                // using "type" rather than another override of the same function.
                var instruction = ObjectUtils.tryCast(f.getParameter(1), FunctionReference.class);
                return instruction != null && instructionName.equals(instruction.getName());
              });
          }

          @Override
          public String getName() {
            return instructionName;
          }
        });
      }
      return true;
    }, createScope(function));
  }

  @NotNull
  private static GlobalSearchScope createScope(Function function) {
    return GlobalSearchScope.allScope(function.getProject());
  }

  @NotNull
  private static String getInstructionName(String typeMapping) {
    return switch(typeMapping) {
      case "\u03c0e\u2020" -> "elementType";
      case "\u03c0\u2020" -> "type";
      default -> "map";
    };
  }

  /**
   * Identifies one meta declaration by the directive call name it lives in (such as "override"),
   * the signature of the function it targets, and the file holding it.
   */
  private static class MetaDeclarationInfoType {
    private final String myDeclarationName;
    private final String myReferencedFunctionSignature;
    private final VirtualFile myFile;

    private MetaDeclarationInfoType(String declarationName, Function referencedFunction, VirtualFile file) {
      myDeclarationName = declarationName;
      // Keeps the signature string rather than the PSI function; equals, hashCode and
      // computeOffset all compare against this string.
      myReferencedFunctionSignature = PhpTypeSignatureKey.getSignature(referencedFunction);
      myFile = file;
    }

    /**
     * @return text offset of the corresponding place in the `file` which may be used for navigation
     */
    protected int computeOffset(PsiFile file) {
      // Takes each matching directive call, keeps its first argument only when that argument is a
      // function reference, and returns the start offset of the first one whose signature equals
      // the stored one; -1 when nothing matches.
      return metaReferencedDirectives(file)
        .map(f -> ObjectUtils.tryCast(f.getParameter(0), FunctionReference.class))
        .filter(Objects::nonNull)
        .filter(e -> PhpLangUtil.equalsClassNames(e.getSignature(), myReferencedFunctionSignature))
        .mapToInt(e -> e.getTextRange().getStartOffset())
        .findFirst()
        .orElse(-1);
    }

    @NotNull
    protected Stream<FunctionReference> metaReferencedDirectives(PsiFile file) {
      // Collects every FunctionReference anywhere in the file and keeps those named like the
      // declaration kind, e.g. all calls named "expectedArguments".
      return PsiTreeUtil.findChildrenOfType(file, FunctionReference.class)
        .stream()
        .filter(f -> myDeclarationName.equals(f.getName()));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Because getClass must match, a record of the anonymous override subclass is never equal to
      // a plain base-class record.
      if (o == null || getClass() != o.getClass()) return false;
      MetaDeclarationInfoType type = (MetaDeclarationInfoType)o;
      return myDeclarationName.equals(type.myDeclarationName) &&
             myReferencedFunctionSignature.equals(type.myReferencedFunctionSignature) &&
             myFile.equals(type.myFile);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myDeclarationName, myReferencedFunctionSignature, myFile);
    }

    public String getName() {
      return myDeclarationName;
    }
  }

  private static final class NavigateToMetaDeclarationAction implements GutterIconNavigationHandler<PsiElement> {
    private final Collection<MetaDeclarationInfoType> myMetaDeclarationsInfos;

    private NavigateToMetaDeclarationAction(Collection<MetaDeclarationInfoType> metaDeclarationsInfos) {
      myMetaDeclarationsInfos = metaDeclarationsInfos;
    }

    @Override
    public void navigate(MouseEvent e, PsiElement elt) {
      // With exactly one record the file opens at once, with no popup.
      var onlyDeclarationType = ContainerUtil.getOnlyItem(myMetaDeclarationsInfos);
      if (onlyDeclarationType != null) {
        navigate(elt.getProject(), onlyDeclarationType);
        return;
      }
      // One popup action per record, labelled with the record's name, each navigating to its own
      // file.
      List<AnAction> actions = ContainerUtil.map(myMetaDeclarationsInfos, type -> new AnAction(PhpBundle.message("navigate.to.meta.declaration", type.getName())) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          navigate(elt.getProject(), type);
        }
      });
      JBPopupFactory.getInstance()
        .createActionGroupPopup(null, new DefaultActionGroup(actions), DataContext.EMPTY_CONTEXT, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
        .show(new RelativePoint(e));
    }

    private static void navigate(Project project, MetaDeclarationInfoType type) {
      PsiFile file = PsiManager.getInstance(project).findFile(type.myFile);
      // The offset stays -1 when the PSI file cannot be found, the same value computeOffset
      // returns when no directive matches.
      final var offset = file != null ? type.computeOffset(file) : -1;
      FileEditorManager.getInstance(project)
        .openEditor(new OpenFileDescriptor(project, type.myFile, offset), true);
    }
  }
}
