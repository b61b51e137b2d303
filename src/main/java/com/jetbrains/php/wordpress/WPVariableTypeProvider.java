/*
 * Gives well-known WordPress global variables, such as $wpdb or $wp_query, their WordPress class
 * types while the integration is enabled. A variable gets its mapped type when it is listed in a
 * global statement. Outside a function, it also gets the type when its scope's control-flow walk
 * first meets that name at this very variable and the access is not a write. An expression code
 * fragment in which the walk stops at index 0 also gets the type. Lookup by signature is not
 * offered.
 */
package com.jetbrains.php.wordpress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeProvider3;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WPVariableTypeProvider implements PhpTypeProvider3 {
    @NonNls
    static final Map<CharSequence, String> knownVars = new HashMap<>();

    public char getKey() {
        return '\u0432';
    }

    @Nullable
    public PhpType getType(PsiElement e) {
        if (!(e instanceof Variable)) {
            return null;
        }

        Variable var = (Variable)e;
        Project project = e.getProject();
        WPDataService dataService = WPDataService.getInstance(project);
        if (!dataService.isEnabled()) {
            return null;
        }
        String varName = var.getName();
        String varType = knownVars.get(varName);
        if (varType == null) {
            return null;
        }

        // In a statement such as global $wpdb; the variable is typed directly, as long as it is
        // one of the statement's listed variables.
        if (var.isDeclaration() && var.getParent() instanceof Global) {
            if (ArrayUtilRt.find(((Global)var.getParent()).getVariables(), var) > -1) {
                return new PhpType().add(varType);
            }
        }

        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(var);
        // A variable with no scope holder, or one used inside a function body without a global
        // statement, gets no type here.
        if (scopeHolder == null || scopeHolder instanceof Function) {
            return null;
        }

        PhpControlFlow controlFlow = scopeHolder.getControlFlow();
        PhpInstruction[] instructions = controlFlow.getInstructions();
        // The processor returns false at the first access-variable instruction whose name equals
        // varName, which stops the walk there. The result is then read as an index into
        // instructions.
        int examinedLimit = PhpControlFlowUtil.processFlow(controlFlow, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                if (StringUtil.equals(varName, instruction.getVariableName())) {
                    return false;
                }
                return true;
            }
        });

        // A result of 0 or of the full instruction count means no matching access. The only case
        // that still gets the type is a result of 0 in an expression code fragment.
        if (examinedLimit == 0 || examinedLimit == instructions.length) {
            if (scopeHolder instanceof PhpExpressionCodeFragment && examinedLimit == 0) {
                //expression evaluation
                return new PhpType().add(varType);
            }

            return null; //no variable access instructions found anyway
        }

        // The type is given only when the stopping instruction belongs to this very variable and
        // is not a write. So if $wpdb = new Foo(); is the first access, it keeps its own type
        // instead of \wpdb.
        PhpAccessVariableInstruction instruction = (PhpAccessVariableInstruction)instructions[examinedLimit];
        if (instruction.getAnchor() == var && instruction.getAccess() != PhpAccessInstruction.Access.WRITE_ACCESS) {
            return new PhpType().add(varType);
        }

        return null;
    }

    /**
     * Signature resolution is not supported; this always returns null.
     */
    public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
        return null;
    }

    static {
        // Class names carry a leading backslash so they are fully qualified. wp_query and
        // wp_the_query both map to \WP_Query.
        knownVars.put("current_user", "\\WP_User");
        knownVars.put("post", "\\WP_Post");
        knownVars.put("wp", "\\WP");
        knownVars.put("wp_embed", "\\WP_Embed");
        knownVars.put("wp_locale", "\\WP_Locale");
        knownVars.put("wp_object_cache", "\\WP_Object_Cache");
        knownVars.put("wp_query", "\\WP_Query");
        knownVars.put("wp_rewrite", "\\WP_Rewrite");
        knownVars.put("wp_roles", "\\WP_Roles");
        knownVars.put("wp_the_query", "\\WP_Query");
        knownVars.put("wp_widget_factory", "\\WP_Widget_Factory");
        knownVars.put("wpdb", "\\wpdb");
    }
}
