/*
 * Provides Smarty template completion in the IDE. A static initializer reads function, argument,
 * flag and modifier definitions from the bundled functions.xml through a SAX handler into shared
 * static tables, then adds a fixed set of $smarty variable names. The constructor registers six
 * providers, each guarded by a PSI pattern on identifier tokens: tag names after the opening
 * delimiter, attribute names and flags inside a tag, modifiers after "|", "smarty." variables, PHP
 * classes, interfaces and functions, and static members after "::". The public static query
 * methods expose the same tables to other code.
 */
package com.jetbrains.smarty;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.TailTypeDecorator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PatternCondition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.completion.PhpCompletionUtil;
import com.jetbrains.php.completion.PhpFqnPrefixMatcher;
import com.jetbrains.php.completion.insert.PhpClassStaticInsertHandler;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.smarty.lang.SmartyTokenTypes;
import com.jetbrains.smarty.lang.psi.SmartyAttribute;
import com.jetbrains.smarty.lang.psi.SmartyConfigReference;
import com.jetbrains.smarty.lang.psi.SmartyReference;
import com.jetbrains.smarty.lang.psi.SmartyTag;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public class SmartyCompletionContributor extends CompletionContributor {
  /**
   * Describes one argument of a predefined function; the only construction, in the parser, always
   * passes ANY_TYPE and an empty description.
   */
  public static final class Attribute {

    /**
     * Type codes for an argument value; the loader assigns only ANY_TYPE.
     */
    public static final int ANY_TYPE = 0;
    public static final int STRING_TYPE = 1;
    public static final int BOOLEAN_TYPE = 2;
    public static final int ARRAY_TYPE = 3;
    public static final int NUMBER_TYPE = 4;

    private final String myName;
    private final int myType;
    private final boolean myIsRequired;
    private final String myDescription;

    private Attribute(String name, int type, boolean isRequired, String description) {
      myName = name;
      myType = type;
      myIsRequired = isRequired;
      myDescription = description;
    }

    public String getName() {
      return myName;
    }

    public int getType() {
      return myType;
    }

    public boolean isIsRequired() {
      return myIsRequired;
    }

    public String getDescription() {
      return myDescription;
    }
  }

  /**
   * One predefined tag as loaded from the XML; its attribute map and flag set are the same objects
   * the parser keeps filling as child elements arrive.
   */
  private static final class Function {
    private final Map<String, Attribute> myAttributes;
    private final boolean myIsUnique;
    private final String myName;
    private final Set<String> myFlags;

    private Function(String name, boolean isUnique, Map<String, Attribute> attributes, Set<String> flags) {
      myIsUnique = isUnique;
      myAttributes = attributes;
      myName = name;
      myFlags = flags;
    }

    public Map<String, Attribute> getAttributes() {
      return myAttributes;
    }

    public String getName() {
      return myName;
    }

    public boolean isUnique() {
      return myIsUnique;
    }

    public Set<String> getFlags() {
      return myFlags;
    }
  }

  /**
   * Keyed by function name; a later function element with the same name replaces the earlier entry
   * along with its arguments and flags.
   */
  @NonNls
  public static final Map<String, Function> predefinedFunctions = new HashMap<String, Function>();

  /**
   * Modifier names offered after "|", filled only from modifier elements.
   */
  public static final Set<String> modifiers = new HashSet<String>();

  /**
   * Names completed after "smarty."; entries such as "block.child" already contain a dot of their
   * own.
   */
  public static final Set<String> smartyVariables = new HashSet<String>();

  static {
    // Any parse or read error is printed and swallowed, so the tables keep whatever was added
    // before the failure, possibly nothing, and the variable names below are still added.
    try {
      XMLReader xr = XMLReaderFactory.createXMLReader();
      FunctionsParser handler = new FunctionsParser();
      xr.setContentHandler(handler);
      // The resource name is resolved relative to this class's package.
      InputStream stream = SmartyCompletionContributor.class.getResourceAsStream("functions.xml");
      InputSource source = new InputSource(stream);
      xr.parse(source);
    } catch (Exception e) {
      e.printStackTrace();
    }

    smartyVariables.add("now");
    smartyVariables.add("const");
    smartyVariables.add("capture");
    smartyVariables.add("config");
    smartyVariables.add("section");
    smartyVariables.add("template");
    smartyVariables.add("current_dir");
    smartyVariables.add("version");
    smartyVariables.add("block.child");
    smartyVariables.add("block.parent");
    smartyVariables.add("ldelim");
    smartyVariables.add("rdelim");
  }

  /**
   * Keeps the current function's attribute map and flag set in fields, so argument and flag
   * elements are attached to the most recent function element in document order; only start tags
   * carry data, every other callback does nothing.
   */
  private static class FunctionsParser extends DefaultHandler {
    private String myCurrentFunctionName;
    private boolean myIsFunctionTagUnique;
    private String myCurrentAttributeName;
    private Map<String, Attribute> myCurrentAttributes;
    private Set<String> myCurrentFlags;

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
      // Elements are matched by local name; element names other than the four below are ignored.
      if (localName.equals("function")) {
        myCurrentFunctionName = attr.getValue("name");
        // Boolean.parseBoolean yields false for a missing attribute or any value other than "true"
        // in any case.
        myIsFunctionTagUnique = Boolean.parseBoolean(attr.getValue("unique"));
        myCurrentAttributes = new HashMap<String, SmartyCompletionContributor.Attribute>();
        myCurrentFlags = new HashSet<String>();
        // Registered before its children are read; the maps are filled in place afterwards.
        predefinedFunctions.put(myCurrentFunctionName,
                                new Function(myCurrentFunctionName, myIsFunctionTagUnique, myCurrentAttributes, myCurrentFlags));
      } else if (localName.equals("argument")) {
        myCurrentAttributeName = attr.getValue("name");
        String required = attr.getValue("required");
        // Only the exact value "yes" marks an argument as required; "true" or a missing attribute
        // counts as optional.
        boolean isRequired = "yes".equals(required);
        myCurrentAttributes.put(myCurrentAttributeName, new Attribute(myCurrentAttributeName, Attribute.ANY_TYPE, isRequired, ""));
      } else if (localName.equals("flag")) {
        myCurrentFlags.add(attr.getValue("name"));
      } else if (localName.equals("modifier")) {
        modifiers.add(attr.getValue("name"));
      }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    }
  }

  /**
   * Returns false for a null attribute name; otherwise it expects functionName to be a key of
   * predefinedFunctions and checks that function's argument map.
   */
  public static boolean isFunctionAttribute(@NotNull String functionName, @Nullable String attributeName) {
    if (attributeName == null) {
      return false;
    }

    return predefinedFunctions.get(functionName).getAttributes().get(attributeName) != null;
  }

  /**
   * Returns the live key set of the table, not a copy.
   */
  public static Set<String> getPredefinedFunctions() {
    return predefinedFunctions.keySet();
  }

  public static Set<String> getFunctionFlags(String functionName) {
    return predefinedFunctions.get(functionName).getFlags();
  }

  public static boolean isPredefinedFunction(String functionName) {
    return predefinedFunctions.get(functionName) != null;
  }

  /**
   * An unknown function yields an empty list; a known one yields a view of its argument map's
   * values.
   */
  public static Collection<Attribute> getFunctionAttributes(String functionName) {
    Function function = predefinedFunctions.get(functionName);
    if (function == null) {
      return Collections.emptyList();
    }

    return function.myAttributes.values();
  }

  /**
   * Names missing from the table count as unique, so isUnique("foo") is true when no "foo"
   * function was loaded.
   */
  public static boolean isUnique(String functionName) {
    Function function = predefinedFunctions.get(functionName);
    if (function == null) {
      return true;
    }

    return function.isUnique();
  }

  public SmartyCompletionContributor() {
    // Tag-name completion: fires on an identifier directly after the tag start delimiter and
    // offers every loaded function name, matched without regard to case.
    extend(
      CompletionType.BASIC,
      psiElement()
        .withElementType(SmartyTokenTypes.IDENTIFIER)
        .afterLeaf(psiElement().withElementType(SmartyTokenTypes.START_TAG_START))
        .withLanguage(SmartyLanguage.INSTANCE),
      new CompletionProvider<CompletionParameters>() {
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull final CompletionResultSet result) {
          for (String s : predefinedFunctions.keySet()) {
            result.addElement(LookupElementBuilder.create(s).withCaseSensitivity(false).withIcon(PlatformIcons.XML_TAG_ICON));
          }
        }
      }
    );

    // Attribute completion inside a tag, for an identifier that is the first child of a
    // SmartyAttribute.
    extend(
        CompletionType.BASIC,
        psiElement()
            .withLanguage(SmartyLanguage.INSTANCE)
            .withElementType(SmartyTokenTypes.IDENTIFIER)
            .with(new PatternCondition<PsiElement>("") {
                    @Override
                    public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
                      PsiElement parent = psiElement.getParent();
                      if (parent instanceof SmartyAttribute && parent.getFirstChild() == psiElement) {
                        return true;
                      }

                      return false;
                    }
                  }),
        new CompletionProvider<CompletionParameters>() {
          @Override
          protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            PsiElement position = parameters.getPosition();

            if (position == null) {
              return;
            }

            // The caret may sit directly in the tag or inside an attribute; in the latter case the
            // attribute's parent is cast to a tag.
            PsiElement parent = position.getParent();
            final SmartyTag tag;
            if (parent instanceof SmartyTag) {
              tag = (SmartyTag) parent;
            }
            else {
              if (!(parent instanceof SmartyAttribute)) {
                return;
              }

              tag = (SmartyTag) parent.getParent();
            }

            // Collects the attribute names already written in the tag so they are not offered
            // again; empty names are skipped.
            PsiElement[] attributes = PsiTreeUtil.getChildrenOfType(tag, SmartyAttribute.class);
            Set<String> attributeNames = new HashSet<String>();
            if (attributes != null) {
              for (PsiElement attribute : attributes) {
                String s = ((SmartyAttribute) attribute).getName();
                if (!StringUtil.isEmpty(s)) {
                  attributeNames.add(s);
                }
              }
            }

            // Tags missing from the table get no attribute suggestions.
            final Function function = predefinedFunctions.get(tag.getName());
            if (function == null) {
              return;
            }

            // A union set, so a name that is both an argument and a flag is offered once.
            Set<String> attributesAndFlags = new HashSet<String>();
            attributesAndFlags.addAll(function.getAttributes().keySet());
            attributesAndFlags.addAll(function.getFlags());

            for (final String s : attributesAndFlags) {
              if (attributeNames.contains(s)) {
                continue;
              }

              // The tail type decides what is typed after the chosen name and where the caret ends
              // up.
              result.addElement(TailTypeDecorator.withTail(LookupElementBuilder.create(s), new TailType() {
                @Override
                public int processTail(Editor editor, int tailOffset) {
                  // Flags take no value: nothing is inserted and the caret stays right after the
                  // name.
                  if (function.getFlags().contains(s)) {
                    return moveCaret(editor, tailOffset, 0);
                  }

                  // Otherwise the tokens after the name are scanned: optional whitespace, then an
                  // "=" if one is already there.
                  final HighlighterIterator iterator = editor.getHighlighter().createIterator(tailOffset);
                  if (!iterator.atEnd() && iterator.getTokenType() == SmartyTokenTypes.WHITE_SPACE) {
                    iterator.advance();
                  }

                  if (!iterator.atEnd() && iterator.getTokenType() == SmartyTokenTypes.EQ) {
                    iterator.advance();
                    // The offset is the start of the token right after "=", taken before any
                    // whitespace is skipped, so new quotes go directly after "=".
                    int offset = iterator.getStart();
                    if (!iterator.atEnd() && iterator.getTokenType() == SmartyTokenTypes.WHITE_SPACE) {
                      iterator.advance();
                    }
                    // An existing string literal value is left alone and the caret stays at the
                    // end of the name.
                    if (!iterator.atEnd() && SmartyTokenTypes.STRING_LITERALS.contains(iterator.getTokenType())) {
                      return tailOffset;
                    }

                    // For "size= }" with the name ending at 10, "=" sits at 10, so quotes go in at
                    // 11 and the caret moves by 11 - 10 + 1 = 2 to 12, between them.
                    editor.getDocument().insertString(offset, "\"\"");
                    return moveCaret(editor, tailOffset, offset - tailOffset + 1);
                  }

                  // No "=" follows, so ="" is inserted and the caret moves 2 past the name,
                  // landing between the quotes.
                  editor.getDocument().insertString(tailOffset, "=\"\"");
                  return moveCaret(editor, tailOffset, 2);

                }
              }));
            }
          }
        }
    );

    // Modifier completion after a "|" leaf: the loaded modifiers plus every PHP predefined
    // function name.
    extend(
      CompletionType.BASIC,
      psiElement()
        .withElementType(SmartyTokenTypes.IDENTIFIER)
        .afterLeaf("|")
        .withLanguage(SmartyLanguage.INSTANCE),
      new CompletionProvider<CompletionParameters>() {
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull final CompletionResultSet result) {
          for (String s : modifiers) {
            result.addElement(LookupElementBuilder.create(s));
          }

          for (String s : PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS) {
            result.addElement(LookupElementBuilder.create(s).withIcon(PhpIcons.FUNCTION));
          }
        }
      }
    );

    // Accepts an identifier inside a reference whose first child is itself a reference with the
    // text "smarty".
    extend(
        CompletionType.BASIC,
        psiElement()
            .withLanguage(SmartyLanguage.INSTANCE)
            .withElementType(SmartyTokenTypes.IDENTIFIER)
            .with(new PatternCondition<PsiElement>("") {
              @Override
              public boolean accepts(@NotNull final PsiElement psiElement, ProcessingContext context) {
                PsiElement parent = psiElement.getParent();
                if (!(parent instanceof SmartyReference)) {
                  return false;
                }

                final PsiElement firstChild = parent.getFirstChild();
                return firstChild instanceof SmartyReference && "smarty".equals(firstChild.getText());
              }
            }),
        new CompletionProvider<CompletionParameters>() {
          @Override
          protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
            // Each lookup string carries the "smarty." prefix, such as "smarty.now".
            for (String s : smartyVariables) {
              result.addElement(LookupElementBuilder.create("smarty." + s));
            }
          }
        }
    );

    // General PHP name completion; it rejects an identifier after "|", inside a config reference,
    // as an attribute name, or anywhere inside a SmartyReference.
    extend(
      CompletionType.BASIC,
      psiElement()
        .withLanguage(SmartyLanguage.INSTANCE)
        .withElementType(SmartyTokenTypes.IDENTIFIER)
        .with(new PatternCondition<PsiElement>("") {
          @Override
          public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
            final PsiElement prevSibling = psiElement.getPrevSibling();
            if (prevSibling != null && "|".equals(prevSibling.getText())) {
              return false;
            }

            final PsiElement parent = psiElement.getParent();
            if (parent instanceof SmartyConfigReference) {
              return false;
            }
            if (parent instanceof SmartyAttribute && parent.getFirstChild() == psiElement) {
              return false;
            }
            if (parent instanceof SmartyReference) {
              return false;
            }
            return true;
          }
        }),
      new CompletionProvider<CompletionParameters>() {
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull final CompletionResultSet result) {
          PhpIndex index = PhpIndex.getInstance(parameters.getPosition().getProject());
          PsiElement position = parameters.getPosition();
          // Non-null only when a backslash directly precedes the caret; it then holds the typed
          // namespace path.
          String namespaceText = getNamespaceString(position);

          // With a namespace typed, only classes in that namespace pass; without one, every class
          // passes.
          Predicate<? super PhpClass> p = aClass -> namespaceText == null || PhpCompletionUtil.hasNamespace("\\" + namespaceText, false, aClass);

          PrefixMatcher resultSetPrefixMatcher = result.getPrefixMatcher();

          boolean isOverflowed;
          // With a namespace the plain matcher compares the short name, otherwise an FQN-aware
          // matcher is used; a false result from either add call marks overflow, and once classes
          // overflow the || skips adding interfaces.
          isOverflowed = !PhpCompletionUtil.addClasses(index, namespaceText != null ? resultSetPrefixMatcher : new PhpFqnPrefixMatcher(resultSetPrefixMatcher), p, c -> result.addElement(createLookupElement(c, namespaceText != null)));
          isOverflowed = isOverflowed || !PhpCompletionUtil.addInterfaces(index, p, i -> result.addElement(createLookupElement(i, namespaceText != null)), namespaceText != null ? resultSetPrefixMatcher : new PhpFqnPrefixMatcher(resultSetPrefixMatcher));

          if (isOverflowed) {
            PhpCompletionContributor.handleOverflow(result);
          }

          // PHP functions are offered only when no namespace was typed, and inserting one adds
          // parentheses for its parameters.
          if (namespaceText == null) {
            for (String s : PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS) {
              result.addElement(LookupElementBuilder.create(s).withIcon(PhpIcons.FUNCTION).withInsertHandler(ParenthesesInsertHandler.WITH_PARAMETERS));
            }
          }
        }
      }
    );

    // Static member completion after "Class::" or "Class::$", limited to identifiers inside a
    // SmartyReference; an identifier with no previous sibling also passes the first check.
    extend(
      CompletionType.BASIC,
      psiElement()
        .withLanguage(SmartyLanguage.INSTANCE)
        .withElementType(SmartyTokenTypes.IDENTIFIER)
        .with(new PatternCondition<PsiElement>("") {
          @Override
          public boolean accepts(@NotNull PsiElement psiElement, ProcessingContext context) {
            final PsiElement prevSibling = psiElement.getPrevSibling();
            // accepted only right after "::" or after "::$"
            if (prevSibling != null && !"::".equals(prevSibling.getText())
                && (!PhpPsiUtil.isOfType(prevSibling, SmartyTokenTypes.DOLLAR)
                    || !PhpPsiUtil.isOfType(prevSibling.getPrevSibling(), SmartyTokenTypes.COLON_COLON))) {
              return false;
            }

            final PsiElement parent = psiElement.getParent();
            if (parent instanceof SmartyConfigReference) {
              return false;
            }
            if (parent instanceof SmartyAttribute && parent.getFirstChild() == psiElement) {
              return false;
            }
            if (parent instanceof SmartyReference) {
              return true;
            }
            return false;
          }
        }),
      new CompletionProvider<CompletionParameters>() {
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull final CompletionResultSet result) {
          // Walks back to the class name: for "Foo::bar" the token before "bar" is "::" and one
          // step back reaches "Foo"; for "Foo::$x" the steps go "$", then "::", which is skipped
          // once more to reach "Foo".
          PsiElement previousElement = parameters.getPosition().getPrevSibling();
          if (previousElement == null) {
            return;
          }

          previousElement = previousElement.getPrevSibling();
          if (PhpPsiUtil.isOfType(previousElement, SmartyTokenTypes.COLON_COLON)) {
            previousElement = previousElement.getPrevSibling();
          }

          if (previousElement == null) {
            return;
          }

          String name = previousElement.getText();

          PhpIndex index = PhpIndex.getInstance(parameters.getPosition().getProject());
          // The name is looked up as a fully qualified name with a leading backslash, so "Foo"
          // becomes "\Foo"; no match gives an empty collection and no suggestions.
          Collection<PhpClass> classes = index.getAnyByFQN("\\" + name);
          final String prefix = result.getPrefixMatcher().getPrefix();
          // The matcher prefix may include the class part. For "Foo::ba" the members are matched
          // against "ba".
          final int colonsIndex = prefix.indexOf("::");
          CompletionResultSet result2 = result.withPrefixMatcher(colonsIndex < 0 ? prefix : prefix.substring(colonsIndex + 2));

          // Methods are filtered against the member prefix and get a parentheses insert handler.
          classes.stream().map(PhpClass::getMethods).flatMap(Collection::stream).forEach((Method m) -> {
            if (result2.getPrefixMatcher().prefixMatches(m.getName())) {
              result2.addElement(LookupElementBuilder.create(m.getName()).withIcon(PhpIcons.METHOD).withInsertHandler(ParenthesesInsertHandler.WITH_PARAMETERS));
            }
          });
          // Only constants and static fields are offered; static fields carry a "$", so a field
          // count appears as "$count", while constants stay bare.
          classes.stream().map(PhpClass::getFields).flatMap(Collection::stream).forEach((Field f) -> {
            boolean isConstant = f.isConstant();
            if (isConstant || f.getModifier().isStatic()) {
              if (result2.getPrefixMatcher().prefixMatches((isConstant ? "" : "$") + f.getName())) {
                result2.addElement(LookupElementBuilder.create((isConstant ? "" : "$") + f.getName()).withIcon(isConstant ? PhpIcons.CONSTANT : PlatformIcons.FIELD_ICON));
              }
            }
          });
        }
      }
    );
  }

  /**
   * Uses the short class name when a namespace was typed before the caret, otherwise the
   * presentable fully qualified name; the static insert handler runs when the item is chosen.
   */
  @NotNull
  private static LookupElementBuilder createLookupElement(PhpClass c, boolean hasNamespaceReferenceBefore) {
    LookupElementBuilder builder = LookupElementBuilder
      .create(hasNamespaceReferenceBefore ? c.getName() : PhpLangUtil.toPresentableFQN(c.getFQN()))
      .withIcon(PhpIcons.CLASS)
      .withInsertHandler(PhpClassStaticInsertHandler.getInstance());

    return builder;
  }

  /**
   * Builds the typed namespace path by walking back over identifier and backslash tokens and
   * prepending each; for "App\Models\Us" with the caret on "Us" it returns "App\Models\", and it
   * returns null when the token before the caret is not a backslash.
   */
  @Nullable
  private static String getNamespaceString(PsiElement position) {
    String namespaceText = null;
    if (position != null && PhpPsiUtil.isOfType(position.getPrevSibling(), SmartyTokenTypes.BACK_SLASH)) {
      StringBuilder namespaceTextSb = new StringBuilder();
      PsiElement element = position.getPrevSibling();
      while (PhpPsiUtil.isOfType(element, SmartyTokenTypes.IDENTIFIER) || PhpPsiUtil.isOfType(element, SmartyTokenTypes.BACK_SLASH)) {
        namespaceTextSb.insert(0, element.getText());
        element = element.getPrevSibling();
      }
      namespaceText = namespaceTextSb.toString();
    }
    return namespaceText;
  }
}
