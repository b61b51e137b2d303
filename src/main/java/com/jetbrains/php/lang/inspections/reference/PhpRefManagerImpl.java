package com.jetbrains.php.lang.inspections.reference;

import com.intellij.codeInspection.ex.GlobalInspectionContextBase;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefManager;
import com.intellij.codeInspection.reference.RefManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClassImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstantImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElementImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefEntity;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFieldImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFileImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunctionImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethod;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefMethodImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefNamespace;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefNamespaceImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameter;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameterImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefPromotedFieldParameterImpl;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil;
import com.jetbrains.php.lang.inspections.suppression.PhpSuppressionUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRefManagerImpl extends PhpRefManager {
  /**
   * Platform reference manager that every reference element created here is bound to; the
   * constructor casts to the implementation class because its context, reference table and entry
   * point queries are used directly.
   */
  @NotNull
  private final RefManagerImpl myRefManager;

  /**
   * Visitor built on the first visitElement call and reused until cleanup clears it.
   */
  @Nullable
  private PhpElementVisitor myProjectIterator;

  /**
   * Created lazily by getEntryPointsManager and disposed in cleanup.
   */
  @Nullable
  private PhpEntryPointsManager myEntryPointsManager;

  /**
   * Namespace references keyed by fully qualified name, allocated on first lookup; guarded by this
   * object's monitor.
   */
  @Nullable
  private Map<String, PhpRefNamespace> myNamespaces;

  PhpRefManagerImpl(@NotNull RefManager refManager) {
    myRefManager = (RefManagerImpl)refManager;
  }

  @Override
  public void cleanup() {
    // Disposing before nulling releases the manager from its parent disposable, and the next
    // getEntryPointsManager call then creates a fresh one.
    if (myEntryPointsManager != null) {
      Disposer.dispose(myEntryPointsManager);
      myEntryPointsManager = null;
    }
    cleanupNamespaces();
    myProjectIterator = null;
  }

  /**
   * Synchronized like getCachedNamespace so a reset cannot interleave with a lookup that is
   * filling the map.
   */
  private synchronized void cleanupNamespaces() {
    myNamespaces = null;
  }

  @Nullable
  @Override
  public RefEntity getReference(String type, String fqName) {
    // Each type string here matches the one getType returns for the same kind of entity, so a
    // stored type and name pair resolves back to a reference; an unknown type gives null.
    if ("phpNamespace".equals(type)) {
      return PhpRefNamespaceImpl.namespaceFromExternalName(myRefManager, fqName);
    }
    if ("phpClass".equals(type)) {
      return PhpRefClassImpl.classFromExternalName(myRefManager, fqName);
    }
    if ("phpField".equals(type)) {
      return PhpRefFieldImpl.fieldFromExternalName(myRefManager, fqName);
    }
    if ("phpMethod".equals(type)) {
      return PhpRefMethodImpl.methodFromExternalName(myRefManager, fqName);
    }
    if ("phpFunction".equals(type)) {
      return PhpRefFunctionImpl.functionFromExternalName(myRefManager, fqName);
    }
    if ("phpParameter".equals(type)) {
      return PhpRefParameterImpl.parameterFromExternalName(myRefManager, fqName);
    }
    if ("phpConst".equals(type)) {
      return PhpRefConstantImpl.constantFromExternalName(myRefManager, fqName);
    }
    return null;
  }

  @Nullable
  @Override
  public String getType(@NotNull RefEntity ref) {
    // Namespaces are tested first and parameters after functions and methods; a reference that
    // matches none of these kinds gives null.
    if (ref instanceof PhpRefNamespace) return "phpNamespace";
    if (ref instanceof PhpRefClass) return "phpClass";
    if (ref instanceof PhpRefField) return "phpField";
    if (ref instanceof PhpRefMethod) return "phpMethod";
    if (ref instanceof PhpRefFunction) return "phpFunction";
    if (ref instanceof PhpRefParameter) return "phpParameter";
    if (ref instanceof PhpRefConstant) return "phpConst";

    return null;
  }

  @Nullable
  private PhpUnusedDeclarationInspection getDeadCodeTool(@NotNull RefElement element) {
    // Only elements whose containing file is a PHP file can have the PHP dead-code tool.
    var containingFile = ((RefElementImpl)element).getContainingFile();
    if (!(containingFile instanceof PhpFile)) return null;

    return getDeadCodeTool(containingFile);
  }

  @Nullable
  private PhpUnusedDeclarationInspection getDeadCodeTool(@NotNull PsiFile file) {
    var context = (GlobalInspectionContextBase)myRefManager.getContext();
    // Tools registered under the PhpUnused key in the running inspection context.
    var tools = context.getTools().get("PhpUnused");
    if (tools == null) {
      var currentProfile = context.getCurrentProfile();
      var key = currentProfile.getSingleTool();
      // The fallback to the project profile applies only to a run limited to a single other
      // inspection; with no single tool, or when that tool is PhpUnused itself, no dead-code tool
      // is used.
      if ((key == null) || "PhpUnused".equals(key)) return null;
      tools = InspectionProjectProfileManager.getInstance(myRefManager.getProject())
        .getCurrentProfile().getTools("PhpUnused", myRefManager.getProject());
    }

    // The wrapper enabled for this particular file, so scopes in the profile decide whether the
    // tool applies.
    var toolWrapper = tools.getEnabledTool(file);
    var tool = (toolWrapper != null)
               ? toolWrapper.getTool()
               : null;

    // Yields null when the enabled tool is not the PHP unused-declaration inspection.
    return ObjectUtils.tryCast(tool, PhpUnusedDeclarationInspection.class);
  }

  @Override
  public void onEntityInitialized(@NotNull RefElement refElement, @NotNull PsiElement psiElement) {
    // Entry points are recorded only in a live analysis, and only once the declaration pass has
    // finished.
    if (!myRefManager.isOfflineView() && myRefManager.isDeclarationsFound()) {
      if ((refElement instanceof PhpRefElementImpl || refElement instanceof PhpRefFileImpl)) {
        if (isSuitedForEntryPoint(refElement)) {
          getEntryPointsManager().addEntryPoint(refElement, false);
        }
      }
    }
  }

  @Override
  public boolean isSuitedForEntryPoint(@NotNull RefElement refElement) {
    // Without an enabled dead-code tool for the element's file, nothing counts as an entry point.
    var inspection = getDeadCodeTool(refElement);
    return inspection != null && inspection.isSuitedForEntryPoint(refElement);
  }

  @Override
  @NotNull
  public PhpEntryPointsManager getEntryPointsManager() {
    // Lazy creation without locking; the local copy keeps the returned value stable within this
    // call.
    var entryPointsManager = myEntryPointsManager;
    if (entryPointsManager == null) {
      var project = myRefManager.getProject();
      myEntryPointsManager = entryPointsManager = new PhpEntryPointsManagerImpl();
      var projectEntryPointManager = PhpEntryPointsManager.getProjectInstance(project);
      // Registering as a child ties this manager's lifetime to the project-level one, so disposing
      // the project manager also disposes it.
      Disposer.register(projectEntryPointManager, entryPointsManager);
      ((PhpEntryPointsManagerImpl)entryPointsManager).addAllPersistentEntries(projectEntryPointManager);
    }
    return entryPointsManager;
  }

  @Nullable
  @Override
  public RefElement createRefElement(@NotNull PsiElement psi) {
    // Elements of other languages and renameable fake elements get no reference, so the platform
    // can handle them itself.
    if (!getLanguages().contains(psi.getLanguage()) || psi instanceof RenameableFakePsiElement) return null;

    if (psi instanceof PhpClassMember classMember) {
      // A promoted constructor parameter is both a Parameter and a Field; it gets a single
      // combined reference that carries its position in the parameter list.
      if ((psi instanceof Parameter promotedField) && (psi instanceof Field) && promotedField.isPromotedField()) {
        return new PhpRefPromotedFieldParameterImpl((Field)psi, PhpCodeInsightUtil.getParameterIndex(psi), myRefManager);
      }
      else if (classMember instanceof Field field) {
        return new PhpRefFieldImpl(field, myRefManager);
      }
      else if (classMember instanceof Method method) {
        return new PhpRefMethodImpl(method, myRefManager);
      }
    }
    else {
      // Reached only for elements that are not class members; class members other than fields and
      // methods fall through to null.
      if (psi instanceof PsiFile psiFile) {
        return new PhpRefFileImpl(psiFile, myRefManager);
      }
      else if (psi instanceof PhpClass phpClass) {
        return new PhpRefClassImpl(phpClass, myRefManager);
      }
      else if (psi instanceof Constant constant) {
        return new PhpRefConstantImpl(constant, myRefManager);
      }
      else if (psi instanceof Function function) {
        return new PhpRefFunctionImpl(function, myRefManager);
      }
    }

    return null;
  }

  @Nullable
  @Override
  public PhpRefNamespace getNamespace(@NotNull PhpNamespace namespace) {
    final String fqn = namespace.getFQN();
    // The global namespace has no reference; every other namespace resolves through the shared
    // cache.
    return PhpLangUtil.isGlobalNamespaceFQN(fqn) ? null : getCachedNamespace(namespace, fqn);
  }

  @NotNull
  private synchronized PhpRefNamespace getCachedNamespace(@NotNull PhpNamespace namespace, @NotNull String fqn) {
    // Allocates the map on first use after construction or after cleanupNamespaces.
    myNamespaces = ObjectUtils.notNull(myNamespaces, HashMap::new);
    // Keyed by FQN, so two PSI namespaces with the same name, such as the same namespace declared
    // in two files, share the reference built for the first one seen.
    return myNamespaces.computeIfAbsent(fqn, __ -> new PhpRefNamespaceImpl(namespace, myRefManager));
  }

  @Nullable
  @Override
  public PhpRefParameter createRefParameter(@NotNull Parameter psi, int order, @NotNull PhpRefFunction refFunction) {
    // The table lookup runs the factory only when no reference exists yet for this parameter, so
    // initialize runs once per parameter and order is taken from the first call.
    return (PhpRefParameter)myRefManager.getFromRefTableOrCache(psi, () -> {
      PhpRefParameterImpl refParameter = new PhpRefParameterImpl(psi, myRefManager, order, refFunction);
      refParameter.initialize();
      return refParameter;
    });
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // The anonymous visitor holds no per-element state, so one instance serves every element until
    // cleanup.
    if (myProjectIterator == null) {
      myProjectIterator = new PhpElementVisitor() {
        private void visitDeclaration(@NotNull PhpPsiElement psiElement) {
          // Declarations whose reference is missing or is not a PHP entity are skipped entirely.
          var refElement = PhpRefUtil.getReferenceEx(psiElement, myRefManager);
          if (refElement instanceof PhpRefEntity) {
            // References are built first; suppressions and entry point propagation then work on
            // the completed element.
            myRefManager.buildReferences(refElement);
            processDocComments(refElement, psiElement);
            propagateEntryPointForInitializers(refElement);
          }
        }

        @Override
        public void visitPhpFile(PhpFile phpFile) {
          visitDeclaration(phpFile);
        }

        @Override
        public void visitPhpClass(PhpClass clazz) {
          visitDeclaration(clazz);
        }

        @Override
        public void visitPhpMethod(Method method) {
          visitDeclaration(method);
        }

        @Override
        public void visitPhpField(Field field) {
          visitDeclaration(field);
        }

        @Override
        public void visitPhpFunction(Function function) {
          visitDeclaration(function);
        }

        @Override
        public void visitPhpConstant(Constant constant) {
          // Constants without a name node have no declaration to reference.
          if (constant.getNameNode() != null) {
            visitDeclaration(constant);
          }
        }

        private void processDocComments(@NotNull RefElement refElement, @NotNull PhpPsiElement psiElement) {
          if (refElement instanceof RefElementImpl) {
            applySuppressions((RefElementImpl)refElement, PhpSuppressionUtil.getPhpDocComments(psiElement));
          }
        }

        private void applySuppressions(@NotNull RefElementImpl declaration, @NotNull List<PhpDocComment> comments) {
          var suppression = StreamEx.of(comments)
            .flatArray(comment -> comment.getTagElementsByName("@noinspection"))
            .map(PhpDocTag::getTagValue)
            .filter(StringUtil::isNotEmpty)
            .joining(", ");

          // No suppression is recorded when no tag has a value.
          if (!suppression.isEmpty()) {
            declaration.addSuppression(suppression);
          }
        }

        private void propagateEntryPointForInitializers(@NotNull RefElement refElement) {
          // Only elements already marked as entry points pass that status on to their
          // initializers.
          if (refElement.isEntry()) {
            getEntryPointsManager().addEntryPointsForInitializers(refElement, false);
          }
        }
      };
    }

    element.accept(myProjectIterator);
  }

  @Override
  public void export(@NotNull RefEntity refEntity, @NotNull Element element) {

  }

  @Nullable
  @Override
  public PsiNamedElement getElementContainer(@NotNull PsiElement psiElement) {
    // Elements are grouped under their containing file.
    // A file is a named element on the platform; the cast stays safe for any file that is not.
    final PsiFile file = psiElement.getContainingFile();
    return file instanceof PsiNamedElement ? (PsiNamedElement)file : null;
  }
}
