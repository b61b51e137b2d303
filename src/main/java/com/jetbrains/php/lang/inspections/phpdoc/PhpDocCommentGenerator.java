/*
 * Builds PHPDoc comment PSI for PHP elements by choosing a generator subclass per element kind,
 * expanding that generator's file template with element-specific attributes, and parsing the
 * result inside a synthetic PHP file that repeats the element's namespace and imports. Control
 * runs constructDocComment → getInstance → generateContent → getTemplate → getTemplateAttributes,
 * with setTemplateAttributes as the per-kind hook. The caret helpers find literal "${CARET}"
 * markers in an editor document, put the caret on the first one and delete them all. A static
 * template manager, set through setTemplateManager, is shared by every generator and replaces the
 * project lookup in geFileTemplate.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.application.options.CodeStyle;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Is responsible to generate {@link  PhpDocComment} for {@link PsiElement}
 */
public abstract class PhpDocCommentGenerator {

  /**
   * Literal text searched for by collectCaretMarkers; it reaches the document only when the CARET
   * attribute maps to it, so the template variable expands to this same text and survives
   * expansion.
   */
  private static final String CARET_MARKER = "${CARET}";

  /**
   * Namespace name for named elements and null otherwise; only getTemplateAttributes reads it.
   */
  protected final Project myProject;
  protected final String myNamespace;


  /**
   * Generates the PHP Doc Block text from the template, or an empty PHP Doc Block if there is none
   */
  protected void generateContent(StringBuilder builder, Map<String, String> attributes) {
    // docText stays null when there is no template name, the template lookup fails, or the
    // expansion is blank or only comment delimiters; each case falls back to the empty block
    // below.
    String docText = null;
    if (hasTemplate()) {
      docText = getTemplate(attributes);
      if (docText == null || isEmptyDoc(docText)) {
        docText = null;
      }
    }

    if (docText == null) {
      builder.append("/**\n *\n */");
    }
    else {
      // Collapses every run of whitespace ending in a newline into one newline, dropping blank
      // lines left by empty attributes; for example "a  \n\n  b" becomes "a\n  b", since
      // indentation after the last newline is not matched.
      docText = docText.replaceAll("(\\s*\\n)+", "\n");
      builder.append(docText);
    }
  }

  private static boolean isEmptyDoc(@NotNull String docText) {
    String textToCheck = docText.trim();
    return textToCheck.isEmpty() || textToCheck.matches("/\\*[\\*\\s]*/");
  }

  /**
   * Private, so only the nested generator classes can extend this one.
   */
  private PhpDocCommentGenerator(PsiElement psiElement) {
    myProject = psiElement.getProject();
    myNamespace = psiElement instanceof PhpNamedElement ? ((PhpNamedElement)psiElement).getNamespaceName() : null;
  }

  @Nullable
  public static PhpDocComment constructDocComment(@NotNull Project project,
                                                  @Nullable PsiElement element,
                                                  boolean withCaretMarker) {
    // The map is handed to the map overload, where getTemplate lays it over the template
    // properties last.
    Map<String,String> attributes = new HashMap<>();
    if (withCaretMarker) {
      // The caret key is only added when requested, and it maps to the caret marker.
      attributes.put(CARET_ATTR,CARET_MARKER);
    }
    return constructDocComment(project,element,attributes);
  }

  /**
   * Returns array of tag names located in the PhpDoc template.
   * Array is sorted in the order of appearance tags in the PhpDoc template
   */
  public static Collection<AnchorInfo> getAnchorInfoList(@NotNull PsiElement element) {
    // Offsets come from the raw, unexpanded template text, so indexOf finds the variable name
    // inside "${PARAM_DOC}" and gives -1 when it is absent; TYPE_HINT stands for the @return tag.
    String templateText = getTemplateText(element);
    // With no template text the list stays empty.
    List<AnchorInfo> anchors = new ArrayList<>();
    if (templateText != null) {
      anchors.add(new AnchorInfo("@param", templateText.indexOf(PARAM_DOC_ATTR)));
      anchors.add(new AnchorInfo("@return", templateText.indexOf(TYPE_HINT_ATTR)));
      anchors.add(new AnchorInfo("@throws", templateText.indexOf(THROWS_DOC_ATTR)));
    }

    // Anchors with a negative offset sort after found ones; for example param at 40, return at -1
    // and throws at 25 sort as throws, param, return.
    anchors.sort((a1, a2) -> {
      if (a1.templateOffset < 0) {
        return 1;
      }
      else if (a2.templateOffset < 0) {
        return -1;
      }
      return a1.templateOffset - a2.templateOffset;
    });

    return anchors;
  }

  /**
   * Looks for the {@link #CARET_MARKER} in the specific range of document and moves caret on the first marker found.
   * Marker is removed after moving caret to its position
   */
  public static boolean tryMoveCaretOnMarker(@NotNull Editor editor, @NotNull TextRange docRange) {
    // Delegates with no ignored markers, so every marker in the range counts.
    return tryMoveCaretOnMarker(editor, docRange, Collections.emptySet());
  }

  public static boolean tryMoveCaretOnMarker(@NotNull Editor editor, @NotNull TextRange docRange, @NotNull Collection<? extends RangeMarker> ignoredMarkers) {
    Document document = editor.getDocument();

    // Ignored markers are matched by start offset only, so any marker starting where an ignored
    // one starts is skipped.
    final Set<Integer> ignoreOffsets = StreamEx.of(ignoredMarkers).map(m -> m.getStartOffset()).toSet();
    List<RangeMarker> markerList = ContainerUtil.filter(collectCaretMarkers(document, docRange), caretMarker -> !ignoreOffsets.contains(caretMarker.getStartOffset()));
    if (markerList.isEmpty()) {
      return false;
    }

    // The caret goes to the first marker in collection order, which is ascending offset because
    // collectCaretMarkers scans left to right, and this happens before any marker text is deleted.
    editor.getCaretModel().moveToOffset(markerList.get(0).getStartOffset());
    // Range markers follow document edits, so after earlier deletions the later markers still
    // report their shifted offsets.
    markerList.forEach(r -> document.deleteString(r.getStartOffset(), r.getEndOffset()));

    Project project = editor.getProject();
    if (project != null) {
      // Committing keeps the PSI in step with the document after the deletions.
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    }

    return true;
  }

  @NotNull
  public static List<RangeMarker> collectCaretMarkers(@NotNull Document document, @NotNull TextRange docRange) {
    List<RangeMarker> result = new SmartList<>();
    // A range that is negative, reversed or past the document end yields an empty list rather than
    // an exception.
    if (docRange.getStartOffset() >= 0 && docRange.getEndOffset() <= document.getTextLength() && docRange.getStartOffset() <= docRange.getEndOffset()) {
      String content = document.getText(docRange);
      // Offsets are relative to the extracted text and are shifted by the range start; for a range
      // starting at 100 and a marker at i = 5, the eight-character marker covers 105 to 113.
      for (int i = 0; i <= content.length() - CARET_MARKER.length(); i++) {
        if (StringUtil.startsWith(content, i, CARET_MARKER)) {
          result.add(document.createRangeMarker(
            new TextRange(i, i + CARET_MARKER.length()).shiftRight(docRange.getStartOffset())
          ));
        }
      }
      return result;
    }

    return result;
  }

  @Nullable
  public static String getTemplateText(@NotNull PsiElement element) {
    // Uses the same generator getInstance would pick, returning raw template text with variables
    // unexpanded, or null when that generator has no template.
    PhpDocCommentGenerator generator = PhpDocCommentGenerator.getInstance(element);

    final FileTemplate fileTemplate = generator.geFileTemplate();
    return fileTemplate != null ? fileTemplate.getText() : null;
  }

  @SuppressWarnings("UnusedDeclaration")
  public static boolean isTemplateNullOrEmpty(PsiElement element) {
    // Expands with no caller attributes; true when there is no template or the expansion is empty.
    return StringUtil.isEmpty(getInstance(element).getTemplate(Collections.emptyMap()));
  }

  @Nullable
  public static PhpDocComment constructDocComment(@NotNull Project project,
                                                 @Nullable PsiElement element,
                                                 @Nullable Map<String, String> attributes) {
    // A null or invalid element yields null and nothing is parsed.
    if (element != null && element.isValid()) {
      StringBuilder builder = new StringBuilder();
      // The text is parsed as a whole PHP file, so it must start with the opening tag.
      builder.append("<?php\n");
      // The types are written as the element's scope reads them, so the text is read in its namespace with its imports.
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
      // The global namespace is not wrapped, so only a real namespace opens a block.
      boolean inNamespace = scope instanceof PhpNamespace && !PhpLangUtil.isGlobalNamespaceFQN(((PhpNamespace)scope).getFQN());
      // Braced namespace syntax with the leading backslash trimmed; an FQN "\App\Model" gives
      // "namespace App\Model {".
      if (inNamespace) builder.append("namespace ").append(StringUtil.trimStart(((PhpNamespace)scope).getFQN(), "\\")).append(" {\n");
      // Each import list is copied verbatim so type names in the comment resolve as they do beside
      // the element.
      if (scope != null) PhpCodeInsightUtil.collectImports(scope).forEach(list -> builder.append(list.getText()).append('\n'));

      PhpDocCommentGenerator generator = PhpDocCommentGenerator.getInstance(element);
      // Dispatches to the chosen generator, whose generateContent may be overridden, as for
      // destructors.
      generator.generateContent(builder, attributes);
      // The closing brace is added only when a namespace block was opened above.
      if (inNamespace) builder.append("\n}");

      PhpDocComment docComment = PhpPsiElementFactory.createFromText(project, PhpDocComment.class, builder.toString());
      // When the assembled text yields no doc comment, a fixed empty block is parsed instead, so a
      // valid element returns a comment unless that parse fails too.
      if (docComment == null) {
        // Generate simple PhpDocBlock
        docComment = PhpPsiElementFactory.createFromText(project, PhpDocComment.class, "/**\n *\n */");
      }

      return docComment;
    }
    else {
      return null;
    }
  }

  @NotNull
  public static PhpDocCommentGenerator getInstance(@NotNull PsiElement element) {
    // A class constant group, or an element directly inside one, gets the default generator, which
    // has no template and so yields an empty block.
    final PsiElement parent = element.getParent();
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_CONSTANTS) ||
        PhpPsiUtil.isOfType(parent, PhpElementTypes.CLASS_CONSTANTS)) {
      return new DefaultDocCommentGenerator(element);
    }

    // Method must be tested before Function: a Method is passed where a Function is expected
    // below, so the Function branch would otherwise catch methods.
    if (element instanceof PhpClass) {
      return new ClassDocCommentGenerator((PhpClass)element);
    }
    else if (element instanceof Method) {
      // Constructors get their own generator with a separate code template; other methods keep the
      // function template.
      if (((Method)element).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        return new ConstructorDocCommentGenerator((Method)element);
      }
      else {
        return new MethodDocCommentGenerator((Method)element);
      }
    }
    else if (element instanceof Function) {
      return new FunctionDocCommentGenerator((Function)element);
    }
    else if (element instanceof Field) {
      return new FieldDocCommentGenerator((Field)element);
    }
    else if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLASS_FIELDS)) {
      // A property group uses its first field; a group with no fields falls through to the default
      // generator.
      final List<Field> nestedFields = PhpPsiUtil.getChildren(element, Field.INSTANCEOF);
      if (!nestedFields.isEmpty()) {
        return new FieldDocCommentGenerator(nestedFields.get(0));
      }
    }
    return new DefaultDocCommentGenerator(element);
  }

  @Nullable
  private String getTemplate(Map<String, String> attributes) {
    // Returns null when the generator has no template name or the lookup finds nothing.
    FileTemplate template = geFileTemplate();

    if (template == null) {
      return null;
    }
    String result = null;
    try {
      // Properties are built from defaults, namespace and the subclass hook; caller attributes are
      // applied last, so they override any key the hook set.
      Properties properties = getTemplateAttributes();
      if (attributes != null) {
        attributes.forEach((k,v) -> properties.setProperty(k,v));
      }

      result = template.getText(properties);
    }
    catch (IOException ignored) {
      // On an IOException the raw text is used, so template variables stay unexpanded in the
      // output.
      result = template.getText();
    }

    return result;
  }

  @Nullable
  protected FileTemplate geFileTemplate() {
    String templateName = getTemplateName();
    if (templateName == null) {
      return null;
    }

    // The static override, when set, wins over the project's template manager; both are looked up
    // by pattern name.
    return ourTemplateManager == null ?
           FileTemplateManager.getInstance(myProject).getPattern(templateName) :
           ourTemplateManager.getPattern(templateName);
  }

  private Properties getTemplateAttributes() {
    Properties defaultProperties = FileTemplateManager.getInstance(myProject).getDefaultProperties();

    // Skips a null, empty or lone-backslash namespace, then trims both ends, so "\App\Models\"
    // becomes "App\Models".
    if (myNamespace != null && !myNamespace.isEmpty() && !"\\".equals(myNamespace)) {
      String namespace = myNamespace;
      namespace = StringUtil.trimStart(namespace, "\\");
      namespace = StringUtil.trimEnd(namespace, "\\");

      defaultProperties.setProperty(NAMESPACE_ATTR, namespace);
    }

    // Runs after NAMESPACE is set, so a subclass hook could overwrite it.
    setTemplateAttributes(defaultProperties);

    return defaultProperties;
  }

  /**
   * set special attributes for the specific types of PsiElements, like Method
   *
   */
  protected void setTemplateAttributes(Properties props) {

  }

  /**
   * template file name according to specific types of PsiElements
   *
   * @return template file name
   */
  @Nullable
  protected String getTemplateName() {
    // The base generator has no template, so generateContent falls back to the empty block.
    return null;
  }

  /**
   * @return true if non-null {@code getTemplateName()} returns non-null filename
   */
  public final boolean hasTemplate() {
    // Depends only on the template name, not on geFileTemplate; the constructor generator keeps
    // the function template name while loading a different template.
    return getTemplateName() != null;
  }

  public static void setTemplateManager(@Nullable FileTemplateManager templateManager) {
    // Static and shared by all generators; passing null restores per-project lookup.
    ourTemplateManager = templateManager;
  }
  private static FileTemplateManager ourTemplateManager;

  /**
   * Names of template variables filled by the generators and by callers' attribute maps.
   */
  public static final String TYPE_HINT_ATTR = "TYPE_HINT";
  public static final String NAME_ATTR = "NAME";
  public static final String STATIC_ATTR = "STATIC";
  public static final String CLASS_NAME_ATTR = "CLASS_NAME";
  public static final String NAMESPACE_ATTR = "NAMESPACE";
  public static final String PARAM_DOC_ATTR = "PARAM_DOC";
  public static final String THROWS_DOC_ATTR = "THROWS_DOC";
  public static final String CARET_ATTR = "CARET";
  @SuppressWarnings("unused")
  @Deprecated(forRemoval = true) public static final String TYPE_TAG = "TYPE_TAG";
  public static final String DATE = "DATE";
  public static final String TIME = "TIME";

  /**
   * Pattern names passed to getPattern by geFileTemplate.
   */
  public static final String CLASS_TEMPLATE_NAME = "PHP Class Doc Comment";
  public static final String INTERFACE_TEMPLATE_NAME = "PHP Interface Doc Comment";
  public static final String TRAIT_TEMPLATE_NAME = "PHP Trait Doc Comment";
  public static final String FUNCTION_TEMPLATE_NAME = "PHP Function Doc Comment";
  public static final String FIELD_TEMPLATE_NAME = "PHP Property Doc Comment";

  /**
   * Contains info associated with a tag located in the PhpDoc template.
   * Contains the name of the PhpDoc tag and the position index of the tag in the template text
   */
  public static class AnchorInfo {
    /**
     * The name of the PhpDoc tag in format "@tagName"
     */
    public final String tagName;

    /**
     * The position index of the PhpDoc tag in the template text
     */
    public final int templateOffset;

    /**
     * getAnchorInfoList passes -1 for a tag whose variable is absent, and such anchors sort last.
     */
    public AnchorInfo(String tagName, int templateOffset) {
      this.tagName = tagName;
      this.templateOffset = templateOffset;
    }
  }

  /**
   * Adds nothing, so it inherits the null template name and yields the empty block.
   */
  private static final class DefaultDocCommentGenerator extends PhpDocCommentGenerator {  // every Element can create default comment
    private DefaultDocCommentGenerator(PsiElement element) {
      super(element);
    }
  }

  private static class ClassDocCommentGenerator extends PhpDocCommentGenerator {
    private final PhpClass myClass;

    ClassDocCommentGenerator(PhpClass clazz) {
      super(clazz);
      myClass = clazz;
    }

    @Override
    @Nullable
    protected String getTemplateName() {
      // Interfaces are checked first, then traits; anything else uses the class template.
      if (myClass.isInterface()) {
        return INTERFACE_TEMPLATE_NAME;
      }

      if (myClass.isTrait()) {
        return TRAIT_TEMPLATE_NAME;
      }

      return CLASS_TEMPLATE_NAME;
    }

    @Override
    protected void setTemplateAttributes(Properties props) {
      props.setProperty(NAME_ATTR, myClass.getName());
    }
  }

  private static class FunctionDocCommentGenerator extends PhpDocCommentGenerator {
    private final Function myFunction;

    FunctionDocCommentGenerator(Function function) {
      super(function);
      myFunction = function;
    }

    protected void addParameters(StringBuilder pDocBlock) {
      final Project project = myFunction.getProject();
      PhpPsiElement scopeForUseOperator = PhpCodeInsightUtil.findScopeForUseOperator(myFunction);
      for (Parameter parameter : myFunction.getParameters()) {
        pDocBlock.append("* @param ");

        // A variadic parameter's declared type is unpluralized, and the "..." prefix is added
        // later.
        PhpType declaredType = parameter.isVariadic() ? parameter.getDeclaredType().unpluralize() : parameter.getDeclaredType();
        // A mixed type that the declaration does not spell out as mixed is blanked, so no type
        // appears in the tag.
        if (declaredType.equals(PhpType.MIXED) && !explicitlyTypedAsMixed(parameter)) declaredType = PhpType.EMPTY;
        final String typePresentation = PhpDocUtil.getTypePresentation(project, declaredType, scopeForUseOperator, parameter.getTypeDeclaration());
        // With an empty type presentation only the variable name is written, and no null default
        // is added.
        if (!typePresentation.isEmpty()) {
          pDocBlock.append(typePresentation);
          String anDefault = getDefault(parameter);
          // A null default is added as a union member unless the type already includes null;
          // "string $s = NULL" with upper-case style gives "* @param string|NULL $s".
          if (anDefault != null && !PhpType.intersects(declaredType, PhpType.NULL)) {
            pDocBlock.append('|').append(anDefault);
          }
          pDocBlock.append(' ');
        }
        if (parameter.isVariadic()) pDocBlock.append("...");
        pDocBlock.append('$').append(parameter.getName()).append('\n');
      }
    }

    /**
     * True only when some class reference in the parameter's type declaration has the declared
     * type mixed.
     */
    private static boolean explicitlyTypedAsMixed(@NotNull Parameter parameter) {
      PhpTypeDeclaration declaration = parameter.getTypeDeclaration();
      if (declaration == null) return false;

      return ContainerUtil.exists(declaration.getClassReferences(), r -> PhpType.MIXED.equals(r.getDeclaredType()));
    }

    @Nullable
    private static String getDefault(@NotNull Parameter parameter) {
      // Recognises only a default that is a null constant reference; every other default, or none,
      // returns null.
      final PhpCodeStyleSettings codeStyleSettings = CodeStyle.getCustomSettings(parameter.getContainingFile(), PhpCodeStyleSettings.class);

      PsiElement lastChild = parameter.getLastChild();
      if (PhpPsiUtil.isOfType(lastChild, PhpElementTypes.PARAMETER_DEFAULT_VALUE)) {
        lastChild = lastChild.getFirstChild();
        if (lastChild instanceof ConstantReference) {
          final ConstantReference constantReference = (ConstantReference)lastChild;
          final String constName = constantReference.getName();
          if (constName != null && PhpLangUtil.isNull(constantReference)) {
            return adjustCase(codeStyleSettings.UPPER_CASE_NULL_CONST, codeStyleSettings.LOWER_CASE_NULL_CONST, constName);
          }
        }
      }

      return null;
    }

    private static String adjustCase(boolean upperCase, boolean lowerCase, @NonNls @NotNull String constString) {
      // Upper case wins when both style flags are set; with neither flag set, the spelling from
      // the source is kept.
      return upperCase ? StringUtil.toUpperCase(constString) : (lowerCase ? StringUtil.toLowerCase(constString) : constString);
    }

    private String getTypeHint() {
      PhpType type = myFunction.getLocalType(true);

      // Self and static class types become "static" or "$this" before presentation.
      type = globalPreserving$This(type, myFunction);

      String presentation = PhpDocUtil.getTypePresentation(myProject, type, PhpCodeInsightUtil.findScopeForUseOperator(myFunction), myFunction.getTypeDeclaration());
      // An empty presentation becomes "mixed", so TYPE_HINT is never empty here.
      if (presentation.isEmpty()) {
        presentation = "mixed";
      }

      return presentation;
    }

    protected String getParameterDoc() {
      StringBuilder builder = new StringBuilder();
      addParameters(builder);
      return builder.toString();
    }

    protected String getThrowsDoc() {
      StringBuilder builder = new StringBuilder();
      // One "* @throws" line per distinct exception name from the analyzer; no exceptions gives an
      // empty string.
      for (String exceptionName : PhpThrownExceptionsAnalyzer.getDistinctExceptionNames(myFunction, myProject)) {
        builder.append("* @throws ").append(exceptionName).append('\n');
      }
      return builder.toString();
    }

    @Override
    protected void setTemplateAttributes(Properties props) {
      // All four values are computed on every expansion, whether or not the template uses them.
      props.setProperty(NAME_ATTR, myFunction.getName());
      props.setProperty(TYPE_HINT_ATTR, getTypeHint());
      props.setProperty(PARAM_DOC_ATTR, getParameterDoc());
      props.setProperty(THROWS_DOC_ATTR, getThrowsDoc());
    }

    @Override
    @Nullable
    protected String getTemplateName() {
      return FUNCTION_TEMPLATE_NAME;
    }
  }

  private static class MethodDocCommentGenerator extends FunctionDocCommentGenerator {
    protected Method myMethod;

    MethodDocCommentGenerator(Method method) {
      super(method);
      myMethod = method;
    }

    @Override
    protected void generateContent(StringBuilder phpDocBlockText, Map<String, String> attributes) {
      // Destructors bypass the template and build the block directly, so the attributes, including
      // any caret marker, are ignored.
      if ("__destruct".equalsIgnoreCase(myMethod.getName())) {
        phpDocBlockText.append("/**\n");
        final int length = phpDocBlockText.length();
        addParameters(phpDocBlockText);
        phpDocBlockText.append(getThrowsDoc());
        if (phpDocBlockText.length() == length) {
          phpDocBlockText.append("* \n");
        }
        phpDocBlockText.append(" */");
      }
      else {
        super.generateContent(phpDocBlockText, attributes);
      }
    }

    @Override
    protected void setTemplateAttributes(Properties props) {
      super.setTemplateAttributes(props);
      // STATIC is "static" or empty, added to the function attributes from the parent hook.
      props.setProperty(STATIC_ATTR, myMethod.isStatic() ? "static" : "");
    }
  }

  private static class FieldDocCommentGenerator extends PhpDocCommentGenerator {
    private final Field myClassField;

    FieldDocCommentGenerator(Field classField) {
      super(classField);
      myClassField = classField;
    }

    @Override
    @Nullable
    protected String getTemplateName() {
      return FIELD_TEMPLATE_NAME;
    }

    @Override
    protected void setTemplateAttributes(Properties props) {
      PhpType type = myClassField.getType();
      // Self and static class types are mapped first; a field context is never a Method, so they
      // always become "$this".
      String typeHint =
        PhpDocUtil.getTypePresentation(myClassField.getProject(),
                                       globalPreserving$This(type, myClassField),
                                       PhpCodeInsightUtil.findScopeForUseOperator(myClassField), myClassField.getTypeDeclaration());
      props.setProperty(TYPE_HINT_ATTR, typeHint);
      props.setProperty(STATIC_ATTR, myClassField.getModifier().isStatic() ? "static" : "");
      props.setProperty(NAME_ATTR, myClassField.getName());
      // TYPE_TAG is still filled with "@var" for templates that reference it.
      props.setProperty(TYPE_TAG, "@var"); // to be removed as deprecated
      final PhpClass phpClass = myClassField.getContainingClass();
      // CLASS_NAME is set only when the field has a containing class.
      if (phpClass != null) {
        props.setProperty(CLASS_NAME_ATTR, phpClass.getName());
      }
    }
  }

  private static class ConstructorDocCommentGenerator extends MethodDocCommentGenerator {
    ConstructorDocCommentGenerator(Method constructor) {
      super(constructor);
    }

    @Override
    @Nullable
    protected FileTemplate geFileTemplate() {
      // Always uses the project's "PHP Constructor" code template, ignoring both getTemplateName
      // and the static template manager.
      return FileTemplateManager.getInstance(myProject).getCodeTemplate("PHP Constructor");
    }

    @Override
    protected void setTemplateAttributes(Properties props) {
      // Does not call the parent hook, so NAME, TYPE_HINT and STATIC are never set for
      // constructors.
      final PhpClass phpClass = myMethod.getContainingClass();
      if (phpClass != null) {
        props.setProperty(CLASS_NAME_ATTR, phpClass.getName());
      }
      props.setProperty(PARAM_DOC_ATTR, getParameterDoc());
      props.setProperty(THROWS_DOC_ATTR, getThrowsDoc());
    }
  }

  /**
   *  Replaces self/static class types with 'static' in a static method context, otherwise with '$this'
   */
  @NotNull
  public static PhpType globalPreserving$This(@NotNull PhpType type, @NotNull PsiElement context) {
    // Builds a new type from each signature, replacing self and polymorphic class signatures: a
    // static method returning self gives "static", a non-static method or a non-method context
    // gives "$this", and other signatures are copied unchanged.
    PhpType phpType = new PhpType();
    for (String s : type.getTypes()) {
      boolean self = PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(s) || PhpTypeSignatureKey.SELF_CLASS.isSigned(s);
      phpType.add(!self ? s : context instanceof Method && ((Method)context).isStatic() ? "static" : "$this");
    }

    return phpType;
  }
}
