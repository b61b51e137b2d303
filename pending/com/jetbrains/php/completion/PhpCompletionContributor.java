package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.text.LineReader;
import com.jetbrains.php.completion.insert.PhpCastTypeInsertHandler;
import com.jetbrains.php.completion.insert.PhpTypeReferenceInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpUndefinedClassInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpTypeCodeFragment;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCompletionContributor extends CompletionContributor implements DumbAware {
  public static final String PHP_OPENING_TAG_LOOKUP_STRING = "php";

  private static final PatternCondition<PsiElement> CONSTRUCTOR_PATTERN = new PatternCondition<>("constructor") {
    @Override
    public boolean accepts(@NotNull final PsiElement element, final ProcessingContext context) {
      return element instanceof Method && ((Method)element).getMethodType(false) == Method.MethodType.CONSTRUCTOR;
    }
  };

  private static final PatternCondition<VirtualFile> META_FILE_PATTERN = new PatternCondition<>("isPhpstormMetaFile") {
    @Override
    public boolean accepts(@NotNull final VirtualFile file, final ProcessingContext context) {
      return PhpParameterBasedTypeProvider.isMeta(file);
    }
  };

  private static final PhpClassRefCompletionProvider PHP_CLASS_REF_COMPLETION_PROVIDER = new PhpClassRefCompletionProvider();
  private static final PhpFuncRefCompletionProvider PHP_FUNC_REF_COMPLETION_PROVIDER = new PhpFuncRefCompletionProvider();

  /**
   * Filled only by the static initializer. The TreeSet keeps the names in case-sensitive natural
   * String order.
   */
  @NonNls public static final SortedSet<String> PHP_PREDEFINED_FUNCTIONS = new TreeSet<>();
  private static final Condition<PsiElement> CHILD_OF_FOREACH = element -> _lambda$static$0(element);


  /**
   * Orders by the negated flag, and false sorts before true, so built-in constants come ahead of
   * all other keywords.
   */
  private static final Comparator<String> POSSIBLE_KEYWORD_COMPARATOR = Comparator.comparing(e -> !PhpLangUtil.isBuiltInConstant(e));

  public static final PatternCondition<FunctionReference> GETENV_FUNCTION_REFERENCE = new PatternCondition<FunctionReference>(
    "withGetEnvFunction") {
    @Override
    public boolean accepts(@NotNull FunctionReference functionReference, ProcessingContext context) {
      // The call name is compared with the class-name equality rule rather than plain equals.
      return PhpLangUtil.equalsClassNames("getenv", functionReference.getName());
    }
  };

  /**
   * Matches a leaf inside a string argument of a getenv call, as in getenv('...'). Level 1 is the
   * string literal, level 2 the argument list, and level 3 the call itself.
   */
  private static final PsiElementPattern.Capture<PsiElement> INSIDE_GETENV_ARGUMENT = PlatformPatterns.psiElement()
    .withParent(StringLiteralExpression.class)
    .withSuperParent(2, ParameterList.class)
    .withSuperParent(3,
                     PlatformPatterns.psiElement(FunctionReference.class).with(GETENV_FUNCTION_REFERENCE)
    );

  /**
   * Alias spellings are listed separately so that each one completes on its own.
   */
  private static final String[] castTypesStrings = {
    "int", "integer",
    "bool", "boolean",
    "float", "double", "real",
    "string", "array", "object",
    "unset", "binary"
  };


  private static final String[] typeDeclarationsStrings = {
    "self",
    "parent",
    "array",
    "callable",
    "bool",
    "float",
    "int",
    "string",
    "void",
    "object",
    "false",
    "null",
    "mixed",
    "static",
    "never"
  };

  private static final String[] phpDocTypesStrings = {
    "int", "integer", "bool", "boolean", "float", "double", "string",
    "array", "object", "callable", "true", "false", "null", "mixed", "resource", "void", "self", "static", "parent", "$this"
  };

  private static final String[] functags = new String[]{
    "@deprecated",
    "@inheritDoc",
    "@param",
    "@return",
    "@throws",
    "@codeCoverageIgnore"
  };

  private static final String[] classtags = new String[]{
    "@deprecated",
    "@inheritDoc",
    "@method",
    "@property",
    "@property-read",
    "@property-write",
    "@mixin",
    "@codeCoverageIgnore"
  };

  private static final String[] vartags = new String[]{
    "@deprecated",
    "@global",
    "@psalm-trace",
    "@var"
  };

  private static final String[] everywheretags = new String[]{
    "@api",
    "@internal",
    "@author",
    "@copyright",
    "@example",
    "@license",
    "@package",
    "@see",
    "@link",
    "@uses",
    "@since",
    "@version",
    "@todo"
  };

  private static final String @NlsSafe [] phpunittags = new String[]{
    "@after",
    "@afterClass",
    "@backupGlobals",
    "@backupStaticAttributes",
    "@before",
    "@beforeClass",
    "@codeCoverageIgnore",
    "@covers",
    "@coversDefaultClass",
    "@coversNothing",
    "@dataProvider",
    "@depends",
    "@expectedException",
    "@expectedExceptionCode",
    "@expectedExceptionMessage",
    "@expectedExceptionMessageRegExp",
    "@group",
    "@large",
    "@medium",
    "@outputBuffering",
    "@preserveGlobalState",
    "@requires",
    "@runTestsInSeparateProcesses",
    "@runInSeparateProcess",
    "@small",
    "@test",
    "@testdox",
    "@ticket",
    "@uses"
  };

  /**
   * Doc-block tags, that's can be used with {} construction.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private static final Collection<String> possibleInlineDocTags =
    CollectionFactory.createCaseInsensitiveStringSet(Arrays.asList("@example", "@internal", "@inheritdoc", "@link", "@see"));

  /**
   * Adds every line of the classpath resource to the set, decoded as UTF-8. Repeated lines
   * collapse into one entry. A resource that cannot be found adds nothing and raises no error. The
   * stream is closed in the finally block on every path, and a failure to close it is ignored.
   */
  private static void readFileToSet(@NotNull String filename, @NotNull Set<String> set) {
    InputStream predefined = null;
    try {
      predefined = PhpCompletionContributor.class.getResourceAsStream(filename);
      if (predefined != null) {
        final LineReader lineReader = new LineReader(predefined);
        final List<byte[]> list = lineReader.readLines();
        for (byte[] bytes : list) {
          set.add(new String(bytes, StandardCharsets.UTF_8));
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      if (predefined != null) {
        try {
          predefined.close();
        }
        catch (IOException ignore) {
        }
      }
    }
  }

  static {
    // Runs once at class initialization. A missing resource leaves the set empty, but a read error
    // is rethrown and fails initialization of the whole class.
    readFileToSet("functions.txt", PHP_PREDEFINED_FUNCTIONS);
  }

  private static void addCastTypes(@NotNull final CompletionResultSet result) {
    final PhpCastTypeInsertHandler insertHandler = PhpCastTypeInsertHandler.getInstance();
    for (final String type : castTypesStrings) {
      // The lookup string is the bare type, so prefix matching works on "int" and not on "(int)".
      // The parentheses are only in the presented text, and the rest of the insertion is left to
      // the insert handler.
      result.addElement(LookupElementBuilder.create(type).withPresentableText("(" + type + ")").withInsertHandler(insertHandler));
    }
  }

  private static void addTypeDeclarations(@NotNull final Project project,
                                          @NotNull final CompletionResultSet result,
                                          @NotNull final PhpTypeDeclaration position,
                                          @Nullable final PhpClass currentClass,
                                          boolean superClassExists) {
    // In a type code fragment the entries below are added without an insert handler, and a
    // different filter applies.
    boolean isTypeCodeFragment = position.getContainingFile() instanceof PhpTypeCodeFragment;
    // Looks for a Field among the children of the position's parent. "static" is offered only when
    // that field is not static.
    final Field field = PhpPsiUtil.getChildByCondition(position.getParent(), Field.class::isInstance);
    if (field != null && !field.getModifier().isStatic()) {
      result.addElement(LookupElementBuilder.create("static").withBoldness(true).withInsertHandler(PhpTypeReferenceInsertHandler.getInstance()));
    }
    for (final String declaration : typeDeclarationsStrings) {
      // Inside a type code fragment, self and parent are offered even without an enclosing class
      // or superclass.
      if (isTypeCodeFragment &&
          (PhpLangUtil.isReturnTypeHint(declaration, project) ||
           PhpUndefinedClassInspection.isFalseOrNullCanBeUsedInTypeDeclaration(position, declaration) ||
           "self".equalsIgnoreCase(declaration) || "parent".equalsIgnoreCase(declaration))
      ) {
        result.addElement(LookupElementBuilder.create(declaration).withBoldness(true));
      }
      else if (PhpUndefinedClassInspection.isSuitableTypeDeclarationForPosition(project, position, declaration) ||
               PhpUndefinedClassInspection.isFalseOrNullCanBeUsedInTypeDeclaration(position, declaration) ||
               ("self".equalsIgnoreCase(declaration) && currentClass != null) ||
               ("parent".equalsIgnoreCase(declaration) && superClassExists)) {
        result.addElement(LookupElementBuilder.create(declaration).withBoldness(true).withInsertHandler(PhpTypeReferenceInsertHandler.getInstance()));
      }
    }
  }

  public static void addPhpDocTypes(@NotNull final CompletionResultSet result) {
    for (final String type : phpDocTypesStrings) {
      // Doc types get no insert handler, so only the type name is inserted.
      result.addElement(LookupElementBuilder.create(type).withBoldness(true));
    }
  }
}
