/*
 * Builds getter, setter and fluent setter methods for one field. It fills a code template with
 * properties derived from the field, parses that text into a throwaway class, and wraps each
 * method it finds in a PhpAccessorMethodData. It also finds accessors the class already has: it
 * predicts names from a get/set prefix and from the function declarations in the template, then
 * compares them with the class's own methods, ignoring case and underscores. Code style settings
 * of the field's file choose the naming style and the getter/setter order. When the target class
 * is null, nothing is built or found.
 */
package com.jetbrains.php.lang.intentions.generators;

import com.intellij.application.options.CodeStyle;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpNameStyle;
import com.jetbrains.php.refactoring.PhpNameUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Can generate setters/getters from the given field of the class
 */
public class PhpAccessorsGenerator {
    public static final String PHP_SETTER_TEMPLATE_NAME = "PHP Setter Method";
    public static final String PHP_GETTER_TEMPLATE_NAME = "PHP Getter Method";
    public static final String PHP_FLUENT_SETTER_TEMPLATE_NAME = "PHP Fluent Setter Method";
    /**
     * Quick-mode texts use %KEY% placeholders, filled by getQuickModeTemplate from the same
     * Properties the full templates receive.
     */
    private static final String PHP_SETTER_QUICK_TEMPLATE =
        "/**\n" +
            " * @param %TYPE_HINT% $%PARAM_NAME%\n" +
            " */\n" +
            "public function set%NAME%($%PARAM_NAME%){}";
    private static final String PHP_GETTER_QUICK_TEMPLATE =
        "/**\n" +
            " * @return %TYPE_HINT%\n" +
            " */\n" +
            "public function %GET_OR_IS%%NAME%(){}";

    /**
     * Null when the one-argument constructor gets a field with no containing class; every builder
     * and finder then returns an empty array.
     */
    @Nullable
    private final PhpClass myTargetClass;
    @NotNull
    private final Field myField;

    public PhpAccessorsGenerator(@NotNull final Field field) {
        myField = field;
        myTargetClass = field.getContainingClass();
    }

    public PhpAccessorsGenerator(@NotNull final PhpClass targetClass, @NotNull final Field field) {
        myTargetClass = targetClass;
        myField = field;
    }

    @NotNull
    private static String getQuickModeTemplate(@NotNull final String template, @NotNull final Properties properties) {
        // A key replaces its %KEY% placeholder only if the bare key occurs in the text. Properties
        // the quick text lacks, such as RETURN_TYPE, go unused.
        String quickTemplate = PHP_SETTER_TEMPLATE_NAME.equals(template) ? PHP_SETTER_QUICK_TEMPLATE : PHP_GETTER_QUICK_TEMPLATE;
        for (Object property : properties.keySet()) {
            if (!(property instanceof String)) {
                continue;
            }
            final String key = (String) property;
            if (quickTemplate.contains(key)) {
                quickTemplate = quickTemplate.replace("%" + property + "%", properties.getProperty(key));
            }
        }
        return quickTemplate;
    }

    /**
     * Compares names after removing every underscore, ignoring case. For example, "get_first_name"
     * matches "GETFIRSTNAME".
     */
    private static boolean namesEqual(@NotNull String original, @NotNull String expected) {
        final String expected1 = expected.indexOf('_') >= 0 ? expected.replace("_", "") : expected;
        original = original.indexOf('_') >= 0 ? original.replace("_", "") : original;
        return original.equalsIgnoreCase(expected1);
    }

    @NotNull
    public PhpAccessorMethodData[] createGetters(final boolean buildInQuickMode) {
        return createAccessors(PHP_GETTER_TEMPLATE_NAME, PhpAccessorMethodData.Type.GETTER, buildInQuickMode);
    }

    @NotNull
    public PhpAccessorMethodData[] createSetters(final boolean isFluentSetter, final boolean buildInQuickMode) {
        // A static field always gets the plain setter template, even when isFluentSetter is true.
        final String templateName = myField.getModifier().isStatic() || !isFluentSetter ? PHP_SETTER_TEMPLATE_NAME :
            PHP_FLUENT_SETTER_TEMPLATE_NAME;
        return createAccessors(templateName,
            isFluentSetter ? PhpAccessorMethodData.Type.FLUENT_SETTER : PhpAccessorMethodData.Type.SETTER,
            buildInQuickMode);
    }

    @NotNull
    private PhpAccessorMethodData[] createAccessors(@NotNull final String templateName, @NotNull final PhpAccessorMethodData.Type type,
                                                    final boolean buildInQuickMode) {
        final List<PhpAccessorMethodData> result = new ArrayList<>();
        final PhpClass clazz = myTargetClass;
        if (clazz != null) {
            // The field's use-statement scope is passed on to the type hint lookup in
            // fillAttributes.
            final Properties properties = getAccessMethodAttributes(PhpCodeInsightUtil.findScopeForUseOperator(myField), templateName);
            final String template = buildInQuickMode ? getQuickModeTemplate(templateName, properties) :
                PhpCodeUtil.getCodeTemplate(templateName, properties, myField.getProject());
            // The filled template holds bare methods, so it is wrapped in a class to be parsed; if
            // that fails, the result is empty.
            final PhpClass classFromTemplate = PhpCodeUtil.createClassFromMethodTemplate(clazz, clazz.getProject(), template);
            if (classFromTemplate != null) {
                PhpDocComment currDocComment = null;
                // A doc comment is paired with the next Method sibling and then cleared, so a
                // later method without its own doc comment does not reuse it. Other siblings in
                // between do not clear it.
                for (PsiElement currentChild = classFromTemplate.getFirstChild(); currentChild != null;
                     currentChild = currentChild.getNextSibling()) {
                    if (currentChild instanceof PhpDocComment) {
                        currDocComment = (PhpDocComment) currentChild;
                    } else if (currentChild instanceof Method) {
                        final PhpAccessorMethodData data =
                            new PhpAccessorMethodData(myField, clazz, currDocComment, (Method) currentChild, type);
                        result.add(data);
                        currDocComment = null;
                    }
                }
            }
        }
        return result.toArray(new PhpAccessorMethodData[0]);
    }

    @NotNull
    public PhpAccessorMethodData[] createAccessors(final boolean isFluentSetter, final boolean buildInQuickMode) {
        final PhpAccessorMethodData[] getters = createGetters(buildInQuickMode);
        final PhpAccessorMethodData[] setters = createSetters(isFluentSetter, buildInQuickMode);
        // The combined array keeps each group's internal order. Only the code style setting
        // decides whether getters or setters come first.
        PhpAccessorMethodData[] result = new PhpAccessorMethodData[getters.length + setters.length];
        PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(myField.getContainingFile(), PhpCodeStyleSettings.class);
        if (settings.GETTERS_SETTERS_ORDER_STYLE == PhpCodeStyleSettings.GettersSettersOrderStyle.GETTERS_FIRST) {
            System.arraycopy(getters, 0, result, 0, getters.length);
            System.arraycopy(setters, 0, result, getters.length, setters.length);
        } else {
            System.arraycopy(setters, 0, result, 0, setters.length);
            System.arraycopy(getters, 0, result, setters.length, getters.length);
        }
        return result;
    }

    /**
     * Attributes are filled first, then the type-hint and return-type properties are added to the
     * same Properties object.
     */
    private Properties getAccessMethodAttributes(@Nullable final PhpPsiElement scopeForUseOperator, String templateName) {
        final Properties p = new Properties();
        fillAttributes(scopeForUseOperator, p, templateName);
        addTypeHintsAndReturnType(p);
        return p;
    }

    private void fillAttributes(@Nullable final PhpPsiElement scopeForUseOperator, final Properties p, String templateName) {
        final String fieldName = myField.getName();
        final String typeHint = PhpCodeUtil.getTypeHint(myField, scopeForUseOperator);
        String paramName = fieldName;
        // Only one leading underscore is trimmed, so "_name" gives the parameter "name" and
        // "__name" gives "_name".
        paramName = StringUtil.trimStart(paramName, "_");

        p.setProperty("FIELD_NAME", fieldName);
        p.setProperty("PARAM_NAME", paramName);

        // True only for the getter template when the field reads like "isActive", with "is"
        // followed by an uppercase letter.
        final boolean isIsBool = PHP_GETTER_TEMPLATE_NAME.equals(templateName) && fieldName.startsWith("is") && fieldName.length() > 2 &&
            Character.isUpperCase(fieldName.toCharArray()[2]);

        p.setProperty("TYPE_HINT", typeHint);
        p.setProperty("STATIC", myField.getModifier().isStatic() ? "static" : "");

        final PhpClass clazz = myTargetClass;
        p.setProperty("CLASS_NAME", clazz != null ? clazz.getName() : "");
        // Three cases: a bool "isActive" gets the empty prefix, so the getter is named after the
        // field itself; any other bool field gets "is"; every non-bool type gets "get".
        p.setProperty("GET_OR_IS", "bool".equalsIgnoreCase(typeHint) ? isIsBool ? "" : "is" : "get");

        String namePart = fieldName;
        // The raw field name is kept only in the bool "isX" case; every other field goes through
        // the naming style conversion.
        if (!("bool".equalsIgnoreCase(typeHint) && isIsBool)) {
            namePart = getAccessorNamePart(fieldName);
        }
        p.setProperty("NAME", namePart);
    }

    @NotNull
    private String getAccessorNamePart(String fieldName) {
        PhpCodeStyleSettings settings = CodeStyle.getCustomSettings(myField.getContainingFile(), PhpCodeStyleSettings.class);
        // CAMEL_CASE delegates to camelCaps. SNAKE_CASE returns the split parts with lone "_"
        // parts dropped, each part decapitalized and joined with underscores, behind a leading "_"
        // so that a prefix like "get" becomes "get_...". Any other style returns the field name
        // unchanged.
        PhpNameStyle.Style naming_style = settings.GETTERS_SETTERS_NAMING_STYLE;
        switch (naming_style) {
            case CAMEL_CASE:
                return PhpCodeUtil.camelCaps(fieldName);
            case SNAKE_CASE:
                List<String> nameParts = PhpNameUtil.splitName(fieldName);
                return "_" + StreamEx.of(nameParts).without("_").map(StringUtil::decapitalize).joining("_");
            default:
                return fieldName;
        }
    }

    private void addTypeHintsAndReturnType(final Properties p) {
        final Project project = myField.getProject();
        String returnType;
        // SCALAR_TYPE_HINT and RETURN_TYPE are set only when the project's language level supports
        // the feature and the field yields a non-empty type. Otherwise the property is absent and
        // the template sees it unset.
        if (PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(project)) {
            returnType = PhpConstructorGenerator.getTypeHint(myField);
            final String scalarTypeHint;
            if (!returnType.isEmpty()) {
                scalarTypeHint = returnType;
                p.setProperty("SCALAR_TYPE_HINT", scalarTypeHint);
            }
        }

        final boolean hasVoidReturnType = PhpLanguageFeature.RETURN_VOID.isSupported(project);
        // VOID_RETURN_TYPE depends only on language support, not on the field.
        if (hasVoidReturnType) {
            p.setProperty("VOID_RETURN_TYPE", "void");
        }

        if (PhpLanguageFeature.RETURN_TYPES.isSupported(project)) {
            returnType = PhpConstructorGenerator.getTypeHint(myField);
            if (!returnType.isEmpty()) {
                p.setProperty("RETURN_TYPE", returnType);
            }
        }
    }

    @NotNull
    private String[] getPossibleAccessorMethodNames(@NotNull final String templateName) {
        final Set<String> allNames = new HashSet<>();
        // Any template other than the getter's uses the "set" prefix, including the fluent
        // setter's.
        String prefix = PHP_GETTER_TEMPLATE_NAME.equals(templateName) ? "get" : "set";
        // The default guess is the prefix plus the raw field name, uppercased. For a field "_name"
        // this gives "SET_NAME", which namesEqual still matches to "setName" because it drops
        // underscores.
        allNames.add(StringUtil.toUpperCase(prefix + myField.getName()));

        // The user's current template text is scanned too, so a customized accessor name is also
        // recognized.
        FileTemplate currTemplate = FileTemplateManager.getInstance(myField.getProject()).getCodeTemplate(templateName);
        if (currTemplate != null) {
            collectMethodNamesFromTemplate(currTemplate.getText(), 0, myField, allNames, templateName);
        }
        return ArrayUtilRt.toStringArray(allNames);
    }

    private void collectMethodNamesFromTemplate(@NotNull final String templateText, final int offset, final Field field,
                                                final Set<String> result, final String templateName) {
        // Each pass takes the text between "function" and the next "(" as a method name and
        // replaces ${PROPERTY} placeholders with this field's values. A name such as "set${NAME}"
        // then becomes concrete.
        int funcInd = templateText.indexOf("function", offset);
        if (funcInd < 0) {
            return;
        }
        funcInd += "function".length();
        int afterFunct = templateText.indexOf('(', funcInd);
        if (afterFunct >= 0) {
            String methodName = templateText.substring(funcInd, afterFunct).trim();
            // The attributes are recomputed for each "function" occurrence, with the same field
            // and template name each time.
            final Properties p = getAccessMethodAttributes(PhpCodeInsightUtil.findScopeForUseOperator(field), templateName);
            for (String property : p.stringPropertyNames()) {
                String replacement = p.getProperty(property, "");
                methodName = methodName.replace("${" + property + "}", replacement);
            }
            // Underscores are removed and the name is uppercased so it lines up with namesEqual,
            // which ignores both.
            methodName = StringUtil.toUpperCase(methodName.replace("_", ""));
            result.add(methodName);
        }
        // The search restarts just past the current "function" keyword, so it ends once no further
        // occurrence exists, even if an earlier one had no "(".
        collectMethodNamesFromTemplate(templateText, funcInd, field, result, templateName);
    }

    @NotNull
    private Method[] findFieldAccessMethods(String templateName) {
        final PhpClass clazz = myTargetClass;
        final List<Method> fieldSet = new ArrayList<>();
        final boolean isStatic = myField.getModifier().isStatic();
        if (clazz != null) {
            final String[] possibleNames = getPossibleAccessorMethodNames(templateName);
            final Method[] methods = clazz.getOwnMethods();
            for (Method m : methods) {
                // Private methods are skipped, and so is any method whose static modifier differs
                // from the field's. A static field only matches static accessors.
                if (m.getAccess().isPrivate() || m.getModifier().isStatic() != isStatic) {
                    continue;
                }
                String name = m.getName();
                // The loop stops at the first matching name, so each method is added at most once.
                for (String possibleName : possibleNames) {
                    boolean isSetterName = namesEqual(name, possibleName);
                    if (isSetterName) {
                        fieldSet.add(m);
                        break;
                    }
                }
            }
        }
        final Method[] result = fieldSet.toArray(Method.EMPTY);
        return result;
    }

    @NotNull
    public Method[] findGetters() {
        return findFieldAccessMethods(PHP_GETTER_TEMPLATE_NAME);
    }

    @NotNull
    public Method[] findSetters() {
        return findFieldAccessMethods(PHP_SETTER_TEMPLATE_NAME);
    }
}
