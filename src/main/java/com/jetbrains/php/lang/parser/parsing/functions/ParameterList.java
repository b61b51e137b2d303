/*
 * Parses the contents of a parameter list into a PARAMETER_LIST node, for both code and
 * doc-comment signatures. parse picks one of two shared Parameter parsers and feeds it to the
 * comma-list helper, and each parameter becomes a promoted-field or ordinary parameter node. In
 * code mode a parameter is attributes, optional promotion modifiers, a type, more attributes, then
 * the variable and an optional default. In doc mode the prefix is a '|'-separated type list
 * instead. parseParameter handles the reference, variadic and variable tokens that both modes
 * share.
 */
package com.jetbrains.php.lang.parser.parsing.functions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.ListParsingHelper;
import com.jetbrains.php.lang.parser.ParserPart;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.parser.parsing.Attributes;
import com.jetbrains.php.lang.parser.parsing.TypeDeclaration;
import com.jetbrains.php.lang.parser.parsing.classes.ClassMemberModifiers;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStub;
import com.jetbrains.php.lang.psi.stubs.PhpStubElementType;

import org.jetbrains.annotations.NotNull;

public class ParameterList {
   /**
    * Shared stateless instances; only the doc flag differs.
    */
   private static final Parameter PARAMETER_PART = new Parameter(false);
   private static final Parameter DOC_PARAMETER_PART = new Parameter(true);
   
   
   static public void parse(PhpPsiBuilder builder, boolean isDoc) {
      PsiBuilder.Marker parameterList = builder.mark();

      // signature of parameter list:  ["const"]("private"|"protected"|"public")?["readonly"]("a_class_name"| "?a_class_name" | "Closure" | "array ")? "&"? "..."? "$"identifier
      // unbounded quantity of times

      Parameter part = isDoc ? DOC_PARAMETER_PART : PARAMETER_PART;
      // The first parameter is parsed here and passed in as the lead element, so for '()' it
      // returns EMPTY_INPUT at ')' and the list stays empty.
      ListParsingHelper.parseCommaDelimitedExpressionWithLeadExpr(builder, part.parse(builder), part, true);

      // The node is closed even for an empty list, so each call leaves exactly one PARAMETER_LIST
      // node.
      parameterList.done(PhpElementTypes.PARAMETER_LIST);
   }

   /**
    * The token order is fixed: '&$x', '...$x' and '&...$x' are accepted, while in '...&$x' the '&'
    * is not consumed and a missing-variable error is reported.
    */
   public static void parseParameter(@NotNull PhpPsiBuilder builder) {
      // optional reference
      builder.compareAndEat(PhpTokenTypes.opBIT_AND);
      // optional variadic
      builder.compareAndEat(PhpTokenTypes.opVARIADIC);

      // A lone '$' is eaten with an error. A bare name such as 'x' is also kept as the parameter's
      // name after the error, so the node still closes around it.
      if (builder.compareAndEat(PhpTokenTypes.DOLLAR)) {
         builder.error(PhpParserErrors.expected(PhpTokenTypes.VARIABLE));
      } else if (!builder.compareAndEat(PhpTokenTypes.VARIABLE)) {
         builder.error(PhpParserErrors.expected(PhpTokenTypes.VARIABLE));
         // allow subsequent parsing to treat it as a parameter
         builder.compareAndEat(PhpTokenTypes.IDENTIFIER);
      }
   }

   private static class Parameter implements ParserPart {

      /**
       * Modifiers that, when seen in the modifier run, make the parameter a promoted property.
       */
      @NotNull
      private static final TokenSet POSSIBLE_PROMOTED_PROPERTY_MODIFIER = TokenSet.orSet(PhpTokenTypes.tsVISIBILITY_MODIFIERS, TokenSet.create(
              PhpTokenTypes.kwVAR
      ));
      /**
       * True for doc-comment signatures, which take a PhpDoc type list instead of attributes,
       * modifiers and a PHP type.
       */
      private final boolean myIsDoc;

      Parameter(boolean isDoc) {
         myIsDoc = isDoc;
      }

      @Override
      public IElementType parse(PhpPsiBuilder builder) {
         // Stops at ')' before any marker is opened, so an empty list leaves no parameter node.
         if (builder.compare(PhpTokenTypes.chRPAREN)) {
            return PhpElementTypes.EMPTY_INPUT;
         }
         PsiBuilder.Marker parameter = builder.mark();

         boolean isPromotedField = false;

         if (myIsDoc) {
            // cyclic PhpDoc types definition
            builder.compareAndEat(PhpTokenTypes.opQUEST);
            // Reads input such as '?int|string[]': the '?' is allowed once at the start, each type
            // may carry one '[]' suffix, and types repeat while '|' follows.
            do {
               TypeDeclaration.parseSimpleType(builder);
               // array suffix
               if (builder.compareAndEat(PhpTokenTypes.chLBRACKET)) {
                  builder.match(PhpTokenTypes.chRBRACKET);
               }
            } while (builder.compareAndEat(PhpTokenTypes.opBIT_OR));
         }
         else {
            Attributes.parseAttributesList(builder);

            isPromotedField = parsePromotedPropertyPart(builder);

            TypeDeclaration.parseType(builder, PhpElementTypes.PARAMETER_TYPE);

            Attributes.parseAttributesList(builder);
         }


         // parse real parameter
         {
            parseParameter(builder);

            // parse default argument
            if(builder.compare(PhpTokenTypes.opASGN)) {
               builder.advanceLexer();

               PsiBuilder.Marker defaultValue = builder.mark();
               if (Expression.parse(builder) == PhpElementTypes.EMPTY_INPUT) {
                  builder.error(PhpParserErrors.expected(PhpBundle.message("default.value")));
               }
               defaultValue.done(PhpElementTypes.PARAMETER_DEFAULT_VALUE);
            }
         }

         // Doc parameters always get NOT_PROMOTED_PARAMETER, because isPromotedField stays false
         // on that path.
         PhpStubElementType<PhpParameterStub, com.jetbrains.php.lang.psi.elements.Parameter> type = isPromotedField ? PhpStubElementTypes.PROMOTED_FIELD_PARAMETER : PhpStubElementTypes.NOT_PROMOTED_PARAMETER;
         parameter.done(type);
         return type;
      }

      /**
       * Consumes a run of modifiers and reports whether it makes the parameter a promoted
       * property. If the run has no visibility modifier, var or accepted readonly, the marker
       * rolls it back so those tokens are read again as the type. Where readonly properties are
       * unsupported and readonly reads as a type, the loop stops before that token and keeps what
       * it already consumed.
       */
      private static boolean parsePromotedPropertyPart(PhpPsiBuilder builder) {
         boolean isPromotedField = false;
         PsiBuilder.Marker mark = builder.mark();

         boolean isReadonly = false;
         while (true) {
            if (builder.compare(PhpTokenTypes.tsVARIABLE_MODIFIERS) || (isReadonly = ClassMemberModifiers.mayBeReadonlyProperty(builder))) {
               isPromotedField = isPromotedField || builder.compare(POSSIBLE_PROMOTED_PROPERTY_MODIFIER);

               if (isReadonly) {
                  if (!builder.readonlyPropertiesSupported() && ClassMemberModifiers.readonlyIsType(builder)) {
                     mark.drop();
                     return isPromotedField;
                  }
                  isPromotedField = true;
               }
               builder.advanceLexer();
            }
            else {
               break;
            }
         }
         if (isPromotedField) {
            mark.drop();
            // Attributes after the modifiers are read only once the parameter is known to be
            // promoted.
            Attributes.parseAttributesList(builder);
         }
         else {
            mark.rollbackTo();
         }

         return isPromotedField;
      }
   }
}
