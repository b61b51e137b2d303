/*
 * The PHP file's root PSI node, which computes and caches data drawn from the file's contents. The
 * constructor sets up two cached values. One maps names to values taken from `@define` doc
 * comments. The other is a case-insensitive multimap of top-level definitions, built from the stub
 * tree when one exists and otherwise by a pruned walk of the PSI. Both list this file as their
 * dependency, so they are rebuilt after it changes. A scope object is created on first use and
 * cleared by `subtreeChanged`; it supplies the control flow and caches the name returned by
 * `getMainNamespaceName`.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.PhpScopeImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileImpl extends PsiFileBase implements PhpFile {
  @NonNls private static final Pattern DEFINE_DECL_PATTERN = Pattern.compile("/\\*\\*\\s+@define \"([^\"]*)\" \"([^\"]*)\".*");

  private final CachedValue<Map<String, String>> myDefinedVars;
  private final CachedValue<MultiMap<String, PhpNamedElement>> myTopLevelDefs;
  private PhpScopeImpl myScope;

  private CachedValueProvider<Map<String, String>> createImplicitVarsProvider() {
    return new CachedValueProvider<Map<String, String>>() {
      @Override
      public Result<Map<String, String>> compute() {
        final Map<String, String> result = new HashMap<>();

        // The walk does not go inside a doc comment, and when a name occurs more than once, the
        // first comment met in document order decides its value.
        PhpFileImpl.this.accept(new PsiRecursiveElementVisitor() {
          @Override
          public void visitElement(@NotNull PsiElement element) {
            if (element instanceof PhpDocComment) {
              Matcher variableMatcher = DEFINE_DECL_PATTERN.matcher(element.getText());
              if (variableMatcher.matches()) {
                String name = variableMatcher.group(1);
                String value = variableMatcher.group(2);
                if (!result.containsKey(name)) {
                  result.put(name, value);
                }
              }
            }
            else {
              super.visitElement(element);
            }
          }
        });
        return Result.create(result, PhpFileImpl.this);
      }
    };
  }

  private CachedValueProvider<MultiMap<String, PhpNamedElement>> createTopLevelDefsProvider() {
    return new CachedValueProvider<>() {
      @Override
      public Result<MultiMap<String, PhpNamedElement>> compute() {
        // Keys ignore case, so definitions keyed `Foo\Bar` and `foo\bar` go into a single entry
        // holding both elements.
        final MultiMap<String, PhpNamedElement> map = new MultiMap<>(CollectionFactory.createCaseInsensitiveStringMap());
        // When stubs are available, every stub in the flat list is passed to `mapEntity`, which
        // ignores any kind it does not handle.
        final StubTree tree = getGreenStubTree();
        if (tree != null) {
          tree.getPlainList().forEach(e -> mapEntity(map, e.getPsi()));
        }
        else {
          PhpFileImpl.this.accept(new PsiRecursiveElementWalkingVisitor() {
            @Override
            public void visitElement(@NotNull PsiElement element) {
              // The element is recorded before the pruning checks run, so a class or function is
              // registered even though the walk never enters it.
              mapEntity(map, element);

              // Class members, function locals and doc contents are not top-level, so the walk
              // does not go into them.
              if (element instanceof PhpClass || element instanceof PhpDocComment || element instanceof Function) {
                return;
              }
              if (element instanceof PhpExpression && !isDefine(element)) {
                return;
              }
              // For an assignment statement, only the left-hand side is visited. In `$a = $b;` the
              // variable `$a` is recorded and `$b` never is.
              if (element instanceof Statement) {
                PhpPsiElement firstChild = ((Statement)element).getFirstPsiChild();
                if (firstChild instanceof AssignmentExpression) {
                  PhpPsiElement variable = ((AssignmentExpression)firstChild).getVariable();
                  if (variable != null) {
                    visitElement(variable);
                  }
                  return;
                }
                // Any other statement is entered only if it is a block, control, switch or else
                // statement, or if its first child is a constant, a silenced expression or a
                // logical expression that might hold a `define`.
                if (!(element instanceof GroupStatement) &&
                  !(element instanceof ControlStatement) &&
                  !(element instanceof PhpSwitch) &&
                  !(element instanceof Else) &&
                  !(firstChild instanceof Constant) &&
                  !PhpPsiUtil.isOfType(firstChild, PhpElementTypes.SILENCE_EXPRESSION) &&
                  !PhpPsiUtil.isOfType(firstChild, PhpElementTypes.LOGICAL_EXPRESSION) &&
                  !PhpPsiUtil.isOfType(firstChild, PhpElementTypes.LITERAL_LOGICAL_EXPRESSION)) {
                  return;
                }
              }

              super.visitElement(element);
            }

            // True for wrapped defines such as `@define('A', 1)` or `defined('A') or define('A',
            // 1)`, where the `define` is the silenced operand or the right operand.
            private boolean isDefine(@NotNull PsiElement element) {
              return PhpPsiUtil.isOfType(element, PhpElementTypes.SILENCE_EXPRESSION) &&
                     ((PhpExpression)element).getFirstPsiChild() instanceof PhpDefine ||
                     (PhpPsiUtil.isOfType(element, PhpElementTypes.LOGICAL_EXPRESSION) &&
                      ((BinaryExpression)element).getRightOperand() instanceof PhpDefine) ||
                     (PhpPsiUtil.isOfType(element, PhpElementTypes.LITERAL_LOGICAL_EXPRESSION) &&
                      ((BinaryExpression)element).getRightOperand() instanceof PhpDefine);
            }
          });
        }
        return Result.create(map, PhpFileImpl.this);
      }

      // Keys are the name used for lookups. A use is keyed by its namespace name plus its alias,
      // or plus its own name when it has no alias. Anonymous classes, methods and closures are
      // skipped.
      private void mapEntity(MultiMap<String, PhpNamedElement> map, PsiElement element) {
        if (element instanceof PhpNamespace) {
          map.putValue(((PhpNamespace)element).getName(), (PhpNamespace)element);
        }
        else if (element instanceof PhpUse) {
          String name = ((PhpUse)element).getAliasName();
          if (name == null) {
            name = ((PhpUse)element).getName();
          }
          map.putValue(((PhpUse)element).getNamespaceName() + name, (PhpUse)element);
        }
        else if (element instanceof PhpClass && !((PhpClass)element).isAnonymous()) {
          map.putValue(((PhpClass)element).getFQN(), (PhpClass)element);
        }
        else if (element instanceof Function && !(element instanceof Method) && !((Function)element).isClosure()) {
          map.putValue(((Function)element).getFQN(), (Function)element);
        }
        else if (element instanceof Variable) {
          map.putValue(((Variable)element).getName(), (Variable)element);
        }
        else if (element instanceof Constant) {
          map.putValue(((Constant)element).getFQN(), (Constant)element);
        }
      }
    };
  }

  public PhpFileImpl(FileViewProvider viewProvider) {
    this(viewProvider, PhpFileType.INSTANCE.getLanguage());
  }

  public PhpFileImpl(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
    // Neither provider runs here; each is computed on the first `getValue` call.
    myDefinedVars = CachedValuesManager.getManager(getProject()).createCachedValue(createImplicitVarsProvider(), false);
    myTopLevelDefs = CachedValuesManager.getManager(getProject()).createCachedValue(createTopLevelDefsProvider(), false);
  }

  @Override
  public PhpPsiElement getFirstPsiChild() {
    PsiElement[] children = getChildren();
    // Returns null when the file is empty or its first child is not a PHP element.
    return children.length > 0 && children[0] instanceof PhpPsiElement ? (PhpPsiElement)children[0] : null;
  }

  @Override
  public PhpPsiElement getNextPsiSibling() {
    // A file is a root, so it has no PSI siblings in either direction.
    return null;
  }

  @Override
  public PhpPsiElement getPrevPsiSibling() {
    return null;
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return PhpFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "PHP file";
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // PHP visitors get the specific `visitPhpFile` callback; any other visitor goes through the
    // generic dispatch.
    if (visitor instanceof PhpElementVisitor){
      ((PhpElementVisitor)visitor).visitPhpFile(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getFilePresentation(this);
  }

  @Nullable
  public String findDefinedVariableValue(String varName) {
    // Returns null when no `@define` comment declares this name.
    return myDefinedVars.getValue().get(varName);
  }

  @Override
  @NotNull
  public MultiMap<String, PhpNamedElement> getTopLevelDefs() {
    return myTopLevelDefs.getValue();
  }

  @Override
  @NotNull
  public PhpControlFlow getControlFlow() {
    return getScope().getControlFlow();
  }

  @Override
  @NotNull
  public PhpScopeImpl getScope() {
    if (myScope == null) {
      myScope = new PhpScopeImpl(this);
    }
    return myScope;
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // The scope object itself is kept, but its cached data is cleared on every edit, so the
    // control flow and namespace name are worked out again.
    if (myScope != null) {
      myScope.clear();
    }
  }

  @Override
  @NotNull
  public Set<CharSequence> getPredefinedVariables() {
    return PhpLangUtil.getPredefinedVariables(this);
  }

  @Override
  public String getMainNamespaceName() {
    // the scope holds a marker string until the namespace name has been computed
    if (getScope().namespaceName == "$ NOT INITIALISED $") {
      // Top-level stubs stand in for the top-level PSI when a stub is present.
      StubElement<?> stub = getGreenStub();
      List<? extends StubElement<?>> children = stub != null ? stub.getChildrenStubs() : Collections.emptyList();
      Stream<PsiElement> s = children.stream().map(e -> e.getPsi());

      // Without stubs, only a first child that is a group statement is examined. Otherwise "" is
      // returned without storing it in the scope.
      if (stub == null) {
        PhpPsiElement child = getFirstPsiChild();
        if (!(child instanceof GroupStatement)) {
          return "";
        }
        s = PhpPsiUtil.getChildren(child, PhpFileImpl::isNamedElement).stream();
      }

      // Splits the top-level elements into namespaces and everything else.
      Map<Boolean, List<PsiElement>> partitioning = s.collect(Collectors.partitioningBy(e -> e instanceof PhpNamespace));
      int nsCount = partitioning.get(true).size();
      int othersCount = partitioning.get(false).size();

      // With no namespace the result is "". With exactly one namespace and nothing else, it is
      // that namespace's FQN. Any other mix gives null, for example two namespaces, or a namespace
      // next to a top-level class.
      if (nsCount == 0) {
        getScope().namespaceName = "";
      }
      else if (nsCount == 1 && othersCount == 0) {
        List<PsiElement> elements = partitioning.get(true);
        getScope().namespaceName = ((PhpNamespace)(elements.get(0))).getFQN();
      }
      else {
        getScope().namespaceName = null;
      }
    }
    return getScope().namespaceName;
  }

  private static boolean isNamedElement(PsiElement e) {
    return e instanceof PhpNamedElement;
  }
}
