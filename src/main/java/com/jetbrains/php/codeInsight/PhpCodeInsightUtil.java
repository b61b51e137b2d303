/*
 * Static helpers for reasoning about PHP PSI trees. They fold literals and concatenations to
 * constant values, decide whether an expression's result is used and what kind of access a
 * variable receives, and shorten an FQN using the use-imports of a file or namespace. They also
 * detect name conflicts and classify use declarations as unused or unnecessary. Pass-by-reference
 * detection tries, in order, local resolution, a name-sorted table of library functions keyed by
 * language level, a file-based index check and full resolution. Import lookups share the per-scope
 * list from collectImports, which is cached on the scope and dropped on any PSI modification;
 * strict_types detection is cached per file.
 */
package com.jetbrains.php.codeInsight;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access;
import com.jetbrains.php.completion.autoImport.PhpAutoImportConfiguration;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpGroupUseElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionNameIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMethodNameIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.util.PhpContractUtil;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Holds only static members and has a private constructor, so it is never instantiated; the lookup
 * tables below are fixed when the class is initialized.
 */
public final class PhpCodeInsightUtil {
  /**
   * A file or a namespace is where use-imports live; findScopeForUseOperator and
   * isScopeForUseOperator both test elements against this condition.
   */
  private static final Condition<PsiElement> USE_OPERATOR_SCOPES_CONDITION =
    element -> element instanceof PhpFile || element instanceof PhpNamespace;

  /**
   * Matches a switch as well as the for, while, do-while and foreach loop kinds.
   */
  public static final Condition<PsiElement> LOOP_STATEMENTS =
    element -> element instanceof PhpSwitch || element instanceof For || element instanceof While ||
               element instanceof DoWhile || element instanceof ForeachStatement;

  /**
   * Holds the binary plus and concatenation tokens.
   */
  public static final TokenSet tsASSOCIATIVE_OPS = TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opCONCAT);

  /**
   * Each row is {function name, Map from language level to zero-based by-reference argument
   * positions}. isPassByRefParameter stops scanning once a row name sorts after the wanted name,
   * so rows must stay in ascending String.compareTo order. Example: array_multisort gives {0, 3}
   * for levels from PHP560 up to but excluding PHP800, and {0, 1} from PHP800 on.
   */
  @VisibleForTesting
  public static final Object[][] STD_LIB_FUN_WITH_REF_ARGS = {
    {"apc_dec", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"apc_fetch", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"apc_inc", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"apcu_dec", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"apcu_fetch", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"apcu_inc", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"array_multisort", Map.of(PhpLanguageLevel.PHP560, set(0, 3), PhpLanguageLevel.PHP800, set(0, 1))},
    {"array_pop", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"array_push", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"array_shift", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"array_splice", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"array_unshift", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"array_walk", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"array_walk_recursive", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"arsort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"asort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"call_user_method", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"call_user_method_array", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"collator_asort", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"collator_sort", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"collator_sort_with_sort_keys", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"curl_multi_exec", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"curl_multi_info_read", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"datefmt_localtime", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"datefmt_parse", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"dns_get_mx", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"dns_get_record", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"each", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"enchant_dict_quick_check", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"end", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"ereg", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"eregi", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"exec", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"exif_thumbnail", Map.of(PhpLanguageLevel.PHP560, set(1, 2, 3))},
    {"extract", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"flock", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"fscanf", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"fsockopen", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"ftp_alloc", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"getimagesize", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"getimagesizefromstring", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"getmxrr", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"getopt", Map.of(PhpLanguageLevel.PHP560, set(), PhpLanguageLevel.PHP710, set(2))},
    {"gnupg_decryptverify", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"gnupg_verify", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"grapheme_extract", Map.of(PhpLanguageLevel.PHP560, set(4))},
    {"headers_sent", Map.of(PhpLanguageLevel.PHP560, set(0, 1))},
    {"http_build_url", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"http_get", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"http_head", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"http_negotiate_charset", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"http_negotiate_content_type", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"http_negotiate_language", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"http_post_data", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"http_post_fields", Map.of(PhpLanguageLevel.PHP560, set(4))},
    {"http_put_data", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"http_put_file", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"http_put_stream", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"http_request", Map.of(PhpLanguageLevel.PHP560, set(4))},
    {"idn_to_ascii", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"idn_to_utf8", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"intltz_get_canonical_id", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"intltz_get_offset", Map.of(PhpLanguageLevel.PHP560, set(3, 4))},
    {"is_callable", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"krsort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"ksort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"ldap_control_paged_result_response", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"ldap_exop", Map.of(PhpLanguageLevel.PHP560, set(4, 5))},
    {"ldap_exop_passwd", Map.of(PhpLanguageLevel.PHP560, set(), PhpLanguageLevel.PHP730, set(4))},
    {"ldap_get_option", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"ldap_parse_exop", Map.of(PhpLanguageLevel.PHP560, set(), PhpLanguageLevel.PHP720, set(2, 3))},
    {"ldap_parse_reference", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"ldap_parse_result", Map.of(PhpLanguageLevel.PHP560, set(2, 3, 4, 5), PhpLanguageLevel.PHP730, set(2, 3, 4, 5, 6))},
    {"mb_convert_variables", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"mb_ereg", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"mb_eregi", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"mb_parse_str", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"mbereg", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"mberegi", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"mqseries_back", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"mqseries_begin", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"mqseries_close", Map.of(PhpLanguageLevel.PHP560, set(3, 4))},
    {"mqseries_cmit", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"mqseries_conn", Map.of(PhpLanguageLevel.PHP560, set(1, 2, 3))},
    {"mqseries_connx", Map.of(PhpLanguageLevel.PHP560, set(1, 2, 3, 4))},
    {"mqseries_disc", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"mqseries_get", Map.of(PhpLanguageLevel.PHP560, set(2, 3, 4, 5, 6, 7, 8))},
    {"mqseries_inq", Map.of(PhpLanguageLevel.PHP560, set(5, 7, 8, 9))},
    {"mqseries_open", Map.of(PhpLanguageLevel.PHP560, set(1, 3, 4, 5))},
    {"mqseries_put", Map.of(PhpLanguageLevel.PHP560, set(2, 3, 5, 6))},
    {"mqseries_put1", Map.of(PhpLanguageLevel.PHP560, set(1, 2, 3, 5, 6))},
    {"mqseries_set", Map.of(PhpLanguageLevel.PHP560, set(8, 9))},
    {"msg_receive", Map.of(PhpLanguageLevel.PHP560, set(2, 4, 7))},
    {"msg_send", Map.of(PhpLanguageLevel.PHP560, set(5))},
    {"mssql_bind", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"mysqli_bind_result", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"mysqli_poll", Map.of(PhpLanguageLevel.PHP560, set(0, 1, 2))},
    {"mysqli_stmt_bind_param", Map.of(PhpLanguageLevel.PHP560, set(2, 3), PhpLanguageLevel.PHP800, set(2))},
    {"mysqli_stmt_bind_result", Map.of(PhpLanguageLevel.PHP560, set(1, 2), PhpLanguageLevel.PHP800, set(1))},
    {"natcasesort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"natsort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"ncurses_color_content", Map.of(PhpLanguageLevel.PHP560, set(1, 2, 3))},
    {"ncurses_getmaxyx", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"ncurses_getmouse", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"ncurses_getyx", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"ncurses_instr", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"ncurses_mouse_trafo", Map.of(PhpLanguageLevel.PHP560, set(0, 1))},
    {"ncurses_mousemask", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"ncurses_pair_content", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"ncurses_wmouse_trafo", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"next", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"numfmt_parse", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"numfmt_parse_currency", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"oci_bind_array_by_name", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"oci_bind_by_name", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"oci_define_by_name", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"oci_fetch_all", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"ocibindbyname", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"ocidefinebyname", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"ocifetchinto", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"ocifetchstatement", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"odbc_fetch_into", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_cms_read", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_csr_export", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_csr_new", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_encrypt", Map.of(PhpLanguageLevel.PHP560, set(), PhpLanguageLevel.PHP710, set(5))},
    {"openssl_open", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_pkcs12_export", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_pkcs12_read", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_pkcs7_read", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_pkey_export", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_private_decrypt", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_private_encrypt", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_public_decrypt", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_public_encrypt", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_random_pseudo_bytes", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_seal", Map.of(PhpLanguageLevel.PHP560, set(1, 2, 5))},
    {"openssl_sign", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"openssl_x509_export", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"parse_str", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"passthru", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"pcntl_sigprocmask", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"pcntl_sigtimedwait", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"pcntl_sigwaitinfo", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"pcntl_wait", Map.of(PhpLanguageLevel.PHP560, set(0, 2))},
    {"pcntl_waitpid", Map.of(PhpLanguageLevel.PHP560, set(1, 3))},
    {"pfsockopen", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"preg_filter", Map.of(PhpLanguageLevel.PHP560, set(4))},
    {"preg_match", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"preg_match_all", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"preg_replace", Map.of(PhpLanguageLevel.PHP560, set(4))},
    {"preg_replace_callback", Map.of(PhpLanguageLevel.PHP560, set(4))},
    {"preg_replace_callback_array", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"prev", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"proc_open", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"reset", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"rsort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"settype", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"shuffle", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"similar_text", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"socket_create_pair", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"socket_getpeername", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"socket_getsockname", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"socket_recv", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"socket_recvfrom", Map.of(PhpLanguageLevel.PHP560, set(1, 4, 5))},
    {"socket_recvmsg", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"socket_select", Map.of(PhpLanguageLevel.PHP560, set(0, 1, 2))},
    {"sodium_add", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sodium_crypto_generichash_final", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sodium_crypto_generichash_update", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sodium_crypto_secretstream_xchacha20poly1305_rekey", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sodium_increment", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sodium_memzero", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"sqlite_exec", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"sqlite_factory", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"sqlite_open", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"sqlite_popen", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"sqlite_query", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"sqlite_unbuffered_query", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"sscanf", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"ssh2_poll", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"str_ireplace", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"str_replace", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"stream_select", Map.of(PhpLanguageLevel.PHP560, set(0, 1, 2))},
    {"stream_socket_accept", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"stream_socket_client", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"stream_socket_recvfrom", Map.of(PhpLanguageLevel.PHP560, set(3))},
    {"stream_socket_server", Map.of(PhpLanguageLevel.PHP560, set(1, 2))},
    {"system", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"uasort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"uksort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"usort", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"wincache_ucache_dec", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"wincache_ucache_get", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"wincache_ucache_inc", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"xml_parse_into_struct", Map.of(PhpLanguageLevel.PHP560, set(2, 3))},
    {"xmlrpc_decode_request", Map.of(PhpLanguageLevel.PHP560, set(1))},
    {"xmlrpc_set_type", Map.of(PhpLanguageLevel.PHP560, set(0))},
    {"yaml_parse", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"yaml_parse_file", Map.of(PhpLanguageLevel.PHP560, set(2))},
    {"yaml_parse_url", Map.of(PhpLanguageLevel.PHP560, set(2))},
  };

  /**
   * Entries are lowercase FQNs with a leading backslash, because isStdPureConstructor lowercases
   * the class reference FQN before the lookup; a mixed-case entry would never match.
   */
  @VisibleForTesting
  public static final Set<String> STD_PURE_CONSTRUCTORS = Set.of(
    "\\amqpchannelexception",
    "\\amqpconnectionexception",
    "\\amqpenvelopeexception",
    "\\amqpexception",
    "\\amqpexchangeexception",
    "\\amqpexchangevalue",
    "\\amqpqueueexception",
    "\\amqpvalueexception",
    "\\argumentcounterror",
    "\\arithmeticerror",
    "\\assertionerror",
    "\\badfunctioncallexception",
    "\\badmethodcallexception",
    "\\closedgeneratorexception",
    "\\collator",
    "\\compileerror",
    "\\divisionbyzeroerror",
    "\\domainexception",
    "\\domexception",
    "\\error",
    "\\errorexception",
    "\\exception",
    "\\gearmanexception",
    "\\gmagickexception",
    "\\gmagickpixelexception",
    "\\httpencodingexception",
    "\\httpexception",
    "\\httpheaderexception",
    "\\httpinvalidparamexception",
    "\\httpmalformedheadersexception",
    "\\httpmessagetypeexception",
    "\\httpquerystringexception",
    "\\httprequestexception",
    "\\httprequestmethodexception",
    "\\httprequestpoolexception",
    "\\httpresponseexception",
    "\\httpruntimeexception",
    "\\httpsocketexception",
    "\\httpurlexception",
    "\\imagickdrawexception",
    "\\imagickexception",
    "\\imagickkernelexception",
    "\\imagickpixelexception",
    "\\imagickpixeliteratorexception",
    "\\intldateformatter",
    "\\intlexception",
    "\\intlrulebasedbreakiterator",
    "\\invalidargumentexception",
    "\\jsonexception",
    "\\jsonincrementalparser",
    "\\lengthexception",
    "\\logicexception",
    "\\memcachedexception",
    "\\messageformatter",
    "\\mongoconnectionexception",
    "\\mongocursorexception",
    "\\mongocursortimeoutexception",
    "\\mongoduplicatekeyexception",
    "\\mongoexception",
    "\\mongoexecutiontimeoutexception",
    "\\mongogridfsexception",
    "\\mongoprotocolexception",
    "\\mongoresultexception",
    "\\mongowriteconcernexception",
    "\\mysqli_sql_exception",
    "\\numberformatter",
    "\\oauthexception",
    "\\outofboundsexception",
    "\\outofrangeexception",
    "\\overflowexception",
    "\\parseerror",
    "\\pdoexception",
    "\\pharexception",
    "\\rangeexception",
    "\\rarexception",
    "\\redisclusterexception",
    "\\redisexception",
    "\\reflectionexception",
    "\\resourcebundle",
    "\\runtimeexception",
    "\\simplexmlelement",
    "\\simplexmliterator",
    "\\snmpexception",
    "\\soapfault",
    "\\sodiumexception",
    "\\spoofchecker",
    "\\sqliteexception",
    "\\typeerror",
    "\\uconverter",
    "\\underflowexception",
    "\\unexpectedvalueexception",
    "\\unhandledmatcherror",
    "\\v8jsmemorylimitexception",
    "\\v8jsscriptexception",
    "\\v8jstimelimitexception",
    "\\valueerror",
    "\\zmqcontextexception",
    "\\zmqdeviceexception",
    "\\zmqexception",
    "\\zmqpollexception",
    "\\zmqsocketexception"
  );

  /**
   * Lowercase FQNs with a leading backslash; isStdPureFunction lowercases both the bare name made
   * into an FQN and the reference FQN before checking membership.
   */
  @VisibleForTesting
  public static final Set<String> STD_PURE_FUNCTIONS = Set.of(
    "\\_",
    "\\abs",
    "\\acos",
    "\\acosh",
    "\\addcslashes",
    "\\addslashes",
    "\\apache_get_modules",
    "\\apache_get_version",
    "\\apache_getenv",
    "\\apache_request_headers",
    "\\array_change_key_case",
    "\\array_chunk",
    "\\array_column",
    "\\array_combine",
    "\\array_count_values",
    "\\array_diff",
    "\\array_diff_assoc",
    "\\array_diff_key",
    "\\array_fill",
    "\\array_fill_keys",
    "\\array_flip",
    "\\array_intersect",
    "\\array_intersect_assoc",
    "\\array_intersect_key",
    "\\array_is_list",
    "\\array_key_exists",
    "\\array_key_first",
    "\\array_key_last",
    "\\array_keys",
    "\\array_merge",
    "\\array_merge_recursive",
    "\\array_pad",
    "\\array_product",
    "\\array_replace",
    "\\array_replace_recursive",
    "\\array_reverse",
    "\\array_search",
    "\\array_slice",
    "\\array_sum",
    "\\array_uintersect_uassoc",
    "\\array_unique",
    "\\array_values",
    "\\asin",
    "\\asinh",
    "\\atan",
    "\\atan2",
    "\\atanh",
    "\\base64_decode",
    "\\base64_encode",
    "\\base_convert",
    "\\basename",
    "\\bcadd",
    "\\bccomp",
    "\\bcdiv",
    "\\bcmod",
    "\\bcmul",
    "\\bcpow",
    "\\bcpowmod",
    "\\bcsqrt",
    "\\bcsub",
    "\\bin2hex",
    "\\bindec",
    "\\boolval",
    "\\bzcompress",
    "\\bzdecompress",
    "\\bzerrno",
    "\\bzerror",
    "\\bzerrstr",
    "\\bzopen",
    "\\ceil",
    "\\checkdnsrr",
    "\\chop",
    "\\chr",
    "\\chunk_split",
    "\\class_implements",
    "\\class_parents",
    "\\collator_compare",
    "\\collator_create",
    "\\collator_get_attribute",
    "\\collator_get_error_message",
    "\\collator_get_locale",
    "\\collator_get_sort_key",
    "\\collator_get_strength",
    "\\compact",
    "\\convert_cyr_string",
    "\\convert_uudecode",
    "\\convert_uuencode",
    "\\cos",
    "\\cosh",
    "\\count",
    "\\count_chars",
    "\\crc32",
    "\\crypt",
    "\\ctype_alnum",
    "\\ctype_alpha",
    "\\ctype_cntrl",
    "\\ctype_digit",
    "\\ctype_graph",
    "\\ctype_lower",
    "\\ctype_print",
    "\\ctype_punct",
    "\\ctype_space",
    "\\ctype_upper",
    "\\ctype_xdigit",
    "\\curl_copy_handle",
    "\\curl_escape",
    "\\curl_file_create",
    "\\curl_multi_getcontent",
    "\\curl_multi_info_read",
    "\\curl_share_strerror",
    "\\curl_strerror",
    "\\curl_unescape",
    "\\curl_version",
    "\\current",
    "\\date_default_timezone_get",
    "\\datefmt_create",
    "\\datefmt_format",
    "\\datefmt_format_object",
    "\\datefmt_get_calendar",
    "\\datefmt_get_calendar_object",
    "\\datefmt_get_datetype",
    "\\datefmt_get_locale",
    "\\datefmt_get_pattern",
    "\\datefmt_get_timetype",
    "\\datefmt_get_timezone",
    "\\datefmt_get_timezone_id",
    "\\datefmt_is_lenient",
    "\\dcngettext",
    "\\decbin",
    "\\dechex",
    "\\decoct",
    "\\deflate_init",
    "\\deg2rad",
    "\\dirname",
    "\\dngettext",
    "\\doubleval",
    "\\escapeshellarg",
    "\\escapeshellcmd",
    "\\exp",
    "\\explode",
    "\\expm1",
    "\\extension_loaded",
    "\\fdiv",
    "\\filter_has_var",
    "\\filter_id",
    "\\filter_input",
    "\\filter_input_array",
    "\\filter_list",
    "\\filter_var",
    "\\filter_var_array",
    "\\floatval",
    "\\floor",
    "\\fmod",
    "\\func_get_arg",
    "\\func_get_args",
    "\\func_num_args",
    "\\gd_info",
    "\\geoip_continent_code_by_name",
    "\\geoip_country_code3_by_name",
    "\\geoip_country_code_by_name",
    "\\geoip_country_name_by_name",
    "\\geoip_database_info",
    "\\geoip_db_avail",
    "\\geoip_db_filename",
    "\\geoip_db_get_all_info",
    "\\geoip_id_by_name",
    "\\geoip_isp_by_name",
    "\\geoip_org_by_name",
    "\\geoip_record_by_name",
    "\\geoip_region_by_name",
    "\\geoip_region_name_by_code",
    "\\geoip_time_zone_by_country_and_region",
    "\\get_called_class",
    "\\get_cfg_var",
    "\\get_class",
    "\\get_class_methods",
    "\\get_class_vars",
    "\\get_debug_type",
    "\\get_extension_funcs",
    "\\get_html_translation_table",
    "\\get_loaded_extensions",
    "\\get_object_vars",
    "\\get_parent_class",
    "\\get_resource_id",
    "\\getallheaders",
    "\\gethostbyaddr",
    "\\gethostbyname",
    "\\gethostbynamel",
    "\\gethostname",
    "\\getmygid",
    "\\getmyinode",
    "\\getmypid",
    "\\getmyuid",
    "\\getprotobyname",
    "\\getprotobynumber",
    "\\getrandmax",
    "\\getservbyname",
    "\\getservbyport",
    "\\gettext",
    "\\gettype",
    "\\gmp_abs",
    "\\gmp_add",
    "\\gmp_and",
    "\\gmp_binomial",
    "\\gmp_cmp",
    "\\gmp_com",
    "\\gmp_div",
    "\\gmp_div_q",
    "\\gmp_div_qr",
    "\\gmp_div_r",
    "\\gmp_divexact",
    "\\gmp_export",
    "\\gmp_fact",
    "\\gmp_gcd",
    "\\gmp_gcdext",
    "\\gmp_hamdist",
    "\\gmp_import",
    "\\gmp_init",
    "\\gmp_intval",
    "\\gmp_invert",
    "\\gmp_jacobi",
    "\\gmp_kronecker",
    "\\gmp_lcm",
    "\\gmp_legendre",
    "\\gmp_mod",
    "\\gmp_mul",
    "\\gmp_neg",
    "\\gmp_nextprime",
    "\\gmp_or",
    "\\gmp_perfect_power",
    "\\gmp_perfect_square",
    "\\gmp_popcount",
    "\\gmp_pow",
    "\\gmp_powm",
    "\\gmp_prob_prime",
    "\\gmp_root",
    "\\gmp_rootrem",
    "\\gmp_scan0",
    "\\gmp_scan1",
    "\\gmp_sign",
    "\\gmp_sqrt",
    "\\gmp_sqrtrem",
    "\\gmp_strval",
    "\\gmp_sub",
    "\\gmp_testbit",
    "\\gmp_xor",
    "\\grapheme_stripos",
    "\\grapheme_stristr",
    "\\grapheme_strlen",
    "\\grapheme_strpos",
    "\\grapheme_strripos",
    "\\grapheme_strrpos",
    "\\grapheme_strstr",
    "\\grapheme_substr",
    "\\gzcompress",
    "\\gzdecode",
    "\\gzdeflate",
    "\\gzencode",
    "\\gzinflate",
    "\\gzuncompress",
    "\\hash",
    "\\hash_algos",
    "\\hash_copy",
    "\\hash_equals",
    "\\hash_file",
    "\\hash_hkdf",
    "\\hash_hmac",
    "\\hash_hmac_algos",
    "\\hash_hmac_file",
    "\\hash_init",
    "\\hash_pbkdf2",
    "\\headers_list",
    "\\hebrev",
    "\\hexdec",
    "\\html_entity_decode",
    "\\htmlentities",
    "\\htmlspecialchars",
    "\\htmlspecialchars_decode",
    "\\http_build_cookie",
    "\\http_build_query",
    "\\http_build_str",
    "\\http_cache_etag",
    "\\http_cache_last_modified",
    "\\http_chunked_decode",
    "\\http_date",
    "\\http_deflate",
    "\\http_get_request_body",
    "\\http_get_request_body_stream",
    "\\http_get_request_headers",
    "\\http_inflate",
    "\\http_match_etag",
    "\\http_match_modified",
    "\\http_match_request_header",
    "\\http_parse_cookie",
    "\\http_parse_headers",
    "\\http_parse_message",
    "\\http_parse_params",
    "\\http_request_body_encode",
    "\\http_request_method_exists",
    "\\http_request_method_name",
    "\\http_support",
    "\\hypot",
    "\\iconv",
    "\\iconv_get_encoding",
    "\\iconv_mime_decode",
    "\\iconv_mime_decode_headers",
    "\\iconv_mime_encode",
    "\\iconv_strlen",
    "\\iconv_strpos",
    "\\iconv_strrpos",
    "\\iconv_substr",
    "\\image_type_to_extension",
    "\\image_type_to_mime_type",
    "\\imagecolorat",
    "\\imagecolorclosest",
    "\\imagecolorclosestalpha",
    "\\imagecolorclosesthwb",
    "\\imagecolorexact",
    "\\imagecolorexactalpha",
    "\\imagecolorresolve",
    "\\imagecolorresolvealpha",
    "\\imagecolorsforindex",
    "\\imagecolorstotal",
    "\\imagecreate",
    "\\imagecreatefromstring",
    "\\imagecreatetruecolor",
    "\\imagefontheight",
    "\\imagefontwidth",
    "\\imageftbbox",
    "\\imagegetinterpolation",
    "\\imagegrabscreen",
    "\\imagegrabwindow",
    "\\imageistruecolor",
    "\\imagesx",
    "\\imagesy",
    "\\imagettfbbox",
    "\\imagetypes",
    "\\implode",
    "\\in_array",
    "\\inet_ntop",
    "\\inet_pton",
    "\\inflate_get_read_len",
    "\\inflate_get_status",
    "\\inflate_init",
    "\\intcal_get_maximum",
    "\\intdiv",
    "\\intl_error_name",
    "\\intl_get",
    "\\intl_is_failure",
    "\\intlcal_after",
    "\\intlcal_before",
    "\\intlcal_create_instance",
    "\\intlcal_equals",
    "\\intlcal_field_difference",
    "\\intlcal_from_date_time",
    "\\intlcal_get",
    "\\intlcal_get_actual_maximum",
    "\\intlcal_get_actual_minimum",
    "\\intlcal_get_available_locales",
    "\\intlcal_get_day_of_week_type",
    "\\intlcal_get_first_day_of_week",
    "\\intlcal_get_greatest_minimum",
    "\\intlcal_get_keyword_values_for_locale",
    "\\intlcal_get_least_maximum",
    "\\intlcal_get_locale",
    "\\intlcal_get_maximum",
    "\\intlcal_get_minimal_days_in_first_week",
    "\\intlcal_get_minimum",
    "\\intlcal_get_repeated_wall_time_option",
    "\\intlcal_get_skipped_wall_time_option",
    "\\intlcal_get_time",
    "\\intlcal_get_time_zone",
    "\\intlcal_get_type",
    "\\intlcal_get_weekend_transition",
    "\\intlcal_greates_minimum",
    "\\intlcal_in_daylight_time",
    "\\intlcal_is_equivalent_to",
    "\\intlcal_is_lenient",
    "\\intlcal_is_set",
    "\\intlcal_is_weekend",
    "\\intlcal_to_date_time",
    "\\intlgregcal_create_instance",
    "\\intlgregcal_get_gregorian_change",
    "\\intlgregcal_is_leap_year",
    "\\intltz_count_equivalent_ids",
    "\\intltz_create_default",
    "\\intltz_create_enumeration",
    "\\intltz_create_time_zone",
    "\\intltz_create_time_zone_id_enumeration",
    "\\intltz_from_date_time_zone",
    "\\intltz_getGMT",
    "\\intltz_get_canonical_id",
    "\\intltz_get_display_name",
    "\\intltz_get_dst_savings",
    "\\intltz_get_equivalent_id",
    "\\intltz_get_gmt",
    "\\intltz_get_id",
    "\\intltz_get_offset",
    "\\intltz_get_raw_offset",
    "\\intltz_get_region",
    "\\intltz_get_tz_data_version",
    "\\intltz_get_unknown",
    "\\intltz_has_same_rules",
    "\\intltz_to_date_time_zone",
    "\\intltz_use_daylight_time",
    "\\intlz_create_default",
    "\\intval",
    "\\ip2long",
    "\\iptcparse",
    "\\is_a",
    "\\is_array",
    "\\is_bool",
    "\\is_countable",
    "\\is_double",
    "\\is_finite",
    "\\is_float",
    "\\is_infinite",
    "\\is_int",
    "\\is_integer",
    "\\is_iterable",
    "\\is_long",
    "\\is_nan",
    "\\is_null",
    "\\is_numeric",
    "\\is_object",
    "\\is_real",
    "\\is_resource",
    "\\is_scalar",
    "\\is_string",
    "\\is_subclass_of",
    "\\iterator_count",
    "\\join",
    "\\json_last_error_msg",
    "\\key",
    "\\key_exists",
    "\\lcfirst",
    "\\locale_accept_from_http",
    "\\locale_canonicalize",
    "\\locale_compose",
    "\\locale_filter_matches",
    "\\locale_get_all_variants",
    "\\locale_get_default",
    "\\locale_get_display_language",
    "\\locale_get_display_name",
    "\\locale_get_display_region",
    "\\locale_get_display_script",
    "\\locale_get_display_variant",
    "\\locale_get_keywords",
    "\\locale_get_primary_language",
    "\\locale_get_region",
    "\\locale_get_script",
    "\\locale_lookup",
    "\\locale_parse",
    "\\log",
    "\\log10",
    "\\log1p",
    "\\long2ip",
    "\\ltrim",
    "\\max",
    "\\mb_check_encoding",
    "\\mb_chr",
    "\\mb_convert_case",
    "\\mb_convert_encoding",
    "\\mb_convert_kana",
    "\\mb_decode_mimeheader",
    "\\mb_decode_numericentity",
    "\\mb_detect_encoding",
    "\\mb_encode_mimeheader",
    "\\mb_encode_numericentity",
    "\\mb_encoding_aliases",
    "\\mb_ereg_match",
    "\\mb_ereg_replace",
    "\\mb_ereg_search",
    "\\mb_ereg_search_getpos",
    "\\mb_ereg_search_getregs",
    "\\mb_ereg_search_pos",
    "\\mb_ereg_search_regs",
    "\\mb_ereg_search_setpos",
    "\\mb_eregi_replace",
    "\\mb_get_info",
    "\\mb_http_input",
    "\\mb_list_encodings",
    "\\mb_ord",
    "\\mb_output_handler",
    "\\mb_preferred_mime_name",
    "\\mb_scrub",
    "\\mb_split",
    "\\mb_str_split",
    "\\mb_strcut",
    "\\mb_strimwidth",
    "\\mb_stripos",
    "\\mb_stristr",
    "\\mb_strlen",
    "\\mb_strpos",
    "\\mb_strrchr",
    "\\mb_strrichr",
    "\\mb_strripos",
    "\\mb_strrpos",
    "\\mb_strstr",
    "\\mb_strtolower",
    "\\mb_strtoupper",
    "\\mb_strwidth",
    "\\mb_substr",
    "\\mb_substr_count",
    "\\mbereg_search_setpos",
    "\\md5",
    "\\metaphone",
    "\\method_exists",
    "\\mhash",
    "\\mhash_count",
    "\\mhash_get_block_size",
    "\\mhash_get_hash_name",
    "\\mhash_keygen_s2k",
    "\\min",
    "\\msgfmt_create",
    "\\msgfmt_format",
    "\\msgfmt_format_message",
    "\\msgfmt_get_locale",
    "\\msgfmt_get_pattern",
    "\\msgfmt_parse",
    "\\msgfmt_parse_message",
    "\\mt_getrandmax",
    "\\net_get_interfaces",
    "\\ngettext",
    "\\nl2br",
    "\\normalizer_get_raw_decomposition",
    "\\normalizer_is_normalized",
    "\\normalizer_normalize",
    "\\number_format",
    "\\numfmt_create",
    "\\numfmt_format",
    "\\numfmt_format_currency",
    "\\numfmt_get_attribute",
    "\\numfmt_get_locale",
    "\\numfmt_get_pattern",
    "\\numfmt_get_symbol",
    "\\numfmt_get_text_attribute",
    "\\numfmt_parse",
    "\\ob_etaghandler",
    "\\ob_iconv_handler",
    "\\octdec",
    "\\ord",
    "\\pack",
    "\\parse_ini_string",
    "\\parse_url",
    "\\pcntl_getpriority",
    "\\pcntl_strerror",
    "\\pcntl_wexitstatus",
    "\\pcntl_wifcontinued",
    "\\pcntl_wifexited",
    "\\pcntl_wifsignaled",
    "\\pcntl_wifstopped",
    "\\pcntl_wstopsig",
    "\\pcntl_wtermsig",
    "\\pdo_drivers",
    "\\php_ini_loaded_file",
    "\\php_ini_scanned_files",
    "\\php_logo_guid",
    "\\php_sapi_name",
    "\\phpversion",
    "\\pi",
    "\\pos",
    "\\posix_ctermid",
    "\\posix_getegid",
    "\\posix_geteuid",
    "\\posix_getgid",
    "\\posix_getgrgid",
    "\\posix_getgrnam",
    "\\posix_getgroups",
    "\\posix_getlogin",
    "\\posix_getpgid",
    "\\posix_getpgrp",
    "\\posix_getpid",
    "\\posix_getppid",
    "\\posix_getpwnam",
    "\\posix_getpwuid",
    "\\posix_getrlimit",
    "\\posix_getsid",
    "\\posix_getuid",
    "\\posix_initgroups",
    "\\posix_isatty",
    "\\posix_strerror",
    "\\posix_times",
    "\\posix_ttyname",
    "\\posix_uname",
    "\\pow",
    "\\preg_grep",
    "\\preg_quote",
    "\\preg_split",
    "\\property_exists",
    "\\quoted_printable_decode",
    "\\quoted_printable_encode",
    "\\quotemeta",
    "\\rad2deg",
    "\\range",
    "\\rawurldecode",
    "\\rawurlencode",
    "\\resourcebundle_count",
    "\\resourcebundle_create",
    "\\resourcebundle_get",
    "\\resourcebundle_locales",
    "\\round",
    "\\rtrim",
    "\\sha1",
    "\\sin",
    "\\sinh",
    "\\sizeof",
    "\\soundex",
    "\\spl_classes",
    "\\spl_object_hash",
    "\\sprintf",
    "\\sqrt",
    "\\str_contains",
    "\\str_ends_with",
    "\\str_getcsv",
    "\\str_pad",
    "\\str_repeat",
    "\\str_rot13",
    "\\str_split",
    "\\str_starts_with",
    "\\str_word_count",
    "\\strcasecmp",
    "\\strchr",
    "\\strcmp",
    "\\strcoll",
    "\\strcspn",
    "\\stream_is_local",
    "\\stream_isatty",
    "\\strip_tags",
    "\\stripcslashes",
    "\\stripos",
    "\\stripslashes",
    "\\stristr",
    "\\strlen",
    "\\strnatcasecmp",
    "\\strnatcmp",
    "\\strncasecmp",
    "\\strncmp",
    "\\strpbrk",
    "\\strpos",
    "\\strrchr",
    "\\strrev",
    "\\strripos",
    "\\strrpos",
    "\\strspn",
    "\\strstr",
    "\\strtolower",
    "\\strtoupper",
    "\\strtr",
    "\\strval",
    "\\substr",
    "\\substr_compare",
    "\\substr_count",
    "\\substr_replace",
    "\\tan",
    "\\tanh",
    "\\timezone_abbreviations_list",
    "\\timezone_name_get",
    "\\timezone_version_get",
    "\\token_get_all",
    "\\token_name",
    "\\transliterator_create",
    "\\transliterator_create_from_rules",
    "\\transliterator_create_inverse",
    "\\transliterator_list_ids",
    "\\transliterator_transliterate",
    "\\trim",
    "\\ucfirst",
    "\\ucwords",
    "\\unpack",
    "\\urldecode",
    "\\urlencode",
    "\\utf8_decode",
    "\\utf8_encode",
    "\\vsprintf",
    "\\wordwrap",
    "\\xml_error_string",
    "\\xml_get_current_byte_index",
    "\\xml_get_current_column_number",
    "\\xml_get_current_line_number",
    "\\xml_get_error_code",
    "\\xml_parser_create",
    "\\xml_parser_create_ns",
    "\\xml_parser_get_option",
    "\\zend_version",
    "\\zlib_decode",
    "\\zlib_encode",
    "\\zlib_get_coding_type"
  );

  /**
   * Consulted only when isStdPureFunction is called with allowGlobalScope true, through the union
   * below; the same lowercase, leading-backslash form applies.
   */
  @VisibleForTesting
  public static final Set<String> STD_GLOBAL_PURE_FUNCTIONS = Set.of(
    "\\checkdate",
    "\\cli_get_process_title",
    "\\collator_get_error_code",
    "\\connection_aborted",
    "\\connection_status",
    "\\constant",
    "\\curl_errno",
    "\\curl_error",
    "\\curl_getinfo",
    "\\curl_multi_errno",
    "\\curl_share_errno",
    "\\date",
    "\\date_create",
    "\\date_create_from_format",
    "\\date_create_immutable",
    "\\date_create_immutable_from_format",
    "\\date_diff",
    "\\date_format",
    "\\date_get_last_errors",
    "\\date_interval_create_from_date_string",
    "\\date_interval_format",
    "\\date_offset_get",
    "\\date_parse",
    "\\date_parse_from_format",
    "\\date_sun_info",
    "\\date_sunrise",
    "\\date_sunset",
    "\\date_timestamp_get",
    "\\date_timezone_get",
    "\\datefmt_get_error_code",
    "\\datefmt_get_error_message",
    "\\defined",
    "\\disk_free_space",
    "\\error_get_last",
    "\\disk_total_space",
    "\\diskfreespace",
    "\\feof",
    "\\file",
    "\\file_exists",
    "\\file_get_contents",
    "\\fileatime",
    "\\filectime",
    "\\filegroup",
    "\\fileinode",
    "\\filemtime",
    "\\fileowner",
    "\\fileperms",
    "\\filesize",
    "\\filetype",
    "\\fnmatch",
    "\\fstat",
    "\\ftell",
    "\\ftok",
    "\\function_exists",
    "\\gc_enabled",
    "\\gc_status",
    "\\get_browser",
    "\\get_current_user",
    "\\get_declared_classes",
    "\\get_declared_interfaces",
    "\\get_declared_traits",
    "\\get_defined_constants",
    "\\get_defined_functions",
    "\\get_defined_vars",
    "\\get_headers",
    "\\get_include_path",
    "\\get_included_files",
    "\\get_meta_tags",
    "\\get_required_files",
    "\\get_resources",
    "\\getcwd",
    "\\getdate",
    "\\getenv",
    "\\getlastmod",
    "\\getrusage",
    "\\gettimeofday",
    "\\glob",
    "\\gmdate",
    "\\gmmktime",
    "\\hrtime",
    "\\idate",
    "\\ini_get",
    "\\ini_get_all",
    "\\intl_get_error_code",
    "\\intl_get_error_message",
    "\\intlcal_get_error_code",
    "\\intlcal_get_error_message",
    "\\intlcal_get_now",
    "\\intltz_get_error_code",
    "\\intltz_get_error_message",
    "\\is_dir",
    "\\is_executable",
    "\\is_file",
    "\\is_link",
    "\\is_readable",
    "\\is_uploaded_file",
    "\\is_writable",
    "\\is_writeable",
    "\\json_last_error",
    "\\libxml_get_errors",
    "\\libxml_get_last_error",
    "\\linkinfo",
    "\\localeconv",
    "\\localtime",
    "\\lstat",
    "\\md5_file",
    "\\memory_get_peak_usage",
    "\\memory_get_usage",
    "\\microtime",
    "\\mktime",
    "\\msgfmt_get_error_code",
    "\\msgfmt_get_error_message",
    "\\nl_langinfo",
    "\\numfmt_get_error_code",
    "\\numfmt_get_error_message",
    "\\ob_get_contents",
    "\\parse_ini_file",
    "\\pathinfo",
    "\\pcntl_errno",
    "\\pcntl_get_last_error",
    "\\php_strip_whitespace",
    "\\php_uname",
    "\\posix_errno",
    "\\posix_get_last_error",
    "\\posix_getcwd",
    "\\preg_last_error",
    "\\preg_last_error_msg",
    "\\readlink",
    "\\realpath",
    "\\realpath_cache_get",
    "\\realpath_cache_size",
    "\\resourcebundle_get_error_code",
    "\\resourcebundle_get_error_message",
    "\\sha1_file",
    "\\stat",
    "\\stream_get_filters",
    "\\stream_get_transports",
    "\\stream_get_wrappers",
    "\\strptime",
    "\\strtotime",
    "\\sys_getloadavg",
    "\\timezone_identifiers_list",
    "\\timezone_location_get",
    "\\timezone_name_from_abbr",
    "\\timezone_offset_get",
    "\\timezone_open",
    "\\timezone_transitions_get",
    "\\transliterator_get_error_code",
    "\\transliterator_get_error_message"
  );

  /**
   * Static fields initialize in textual order, so this union must stay after both source sets;
   * declared earlier, it would see them as null.
   */
  private static final Set<String> STD_ALL_PURE_FUNCTIONS = ContainerUtil.union(
    STD_PURE_FUNCTIONS,
    STD_GLOBAL_PURE_FUNCTIONS
  );

  /**
   * Wraps the varargs in a fastutil IntSet for the by-reference table. Calling it with no
   * arguments yields an empty set, which still ends the language-level search in
   * isPassByRefParameter and so means no argument is by reference at that level.
   */
  private static IntSet set(int... i) {
    return new IntOpenHashSet(i);
  }

  /**
   * Blocks instantiation of this static-only holder.
   */
  private PhpCodeInsightUtil() {}

  /**
   * Returns the value of a numeric literal, or null for null input, non-numbers, or text that
   * cannot be parsed.
   */
  @Nullable
  public static Integer toInt(@Nullable PsiElement label) {
    if (label == null) {
      return null;
    }

    // Parentheses are stripped first, so (5) yields 5 just as 5 does.
    label = PhpPsiUtil.unparenthesize(label);
    ASTNode elementNode = label.getNode();
    IElementType elementType = elementNode.getElementType();

    // Only a NUMBER element is evaluated; constant references, strings and arithmetic expressions
    // all fall through to null.
    if (PhpElementTypes.NUMBER.equals(elementType)) {
      ASTNode childNode = elementNode.getFirstChildNode();

      // A NUMBER node with no child token has no literal text to read.
      if (childNode == null) {
        return null;
      }
      IElementType childNodeType = childNode.getElementType();

      if (PhpTokenTypes.tsINTEGERS.contains(childNodeType)) {
        try {
          // Any text Integer.parseInt rejects, including values beyond int range such as
          // 3000000000, yields null instead of an exception.
          return Integer.parseInt(PhpPsiUtil.getLiteralText(childNode.getPsi()));
        }
        catch (NumberFormatException exception) {
          return null;
        }
      }

      if (PhpTokenTypes.FLOAT_LITERAL.equals(childNodeType)) {
        try {
          // The narrowing cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; a float
          // beyond int range clamps to Integer.MAX_VALUE or MIN_VALUE under Java's conversion
          // rules.
          return (int)Float.parseFloat(PhpPsiUtil.getLiteralText(childNode.getPsi()));
        }
        catch (NumberFormatException exception) {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Returns the contents of a string literal that has no embedded expressions.
   */
  @Nullable
  public static String toString(@NotNull StringLiteralExpression stringLiteralExpression) {
    // A literal with interpolated expressions has PSI children, so "abc" yields abc while a string
    // containing $name yields null because its value is not known statically.
    if (stringLiteralExpression.getChildren().length == 0) {
      return stringLiteralExpression.getContents();
    }
    return null;
  }

  /**
   * Number literals are allowed to count as strings here.
   */
  @Nullable
  public static String toString(@NotNull PsiElement element) {
    return toString(element, true);
  }

  /**
   * Folds a constant string expression. It handles string literals, number text when allowCasting
   * is true, Foo::class, the namespace constant and concatenations of these. For 'a' . 1 it
   * returns a1 with casting and null without, because the right operand then evaluates to null.
   */
  @Nullable
  public static String toString(@Nullable PsiElement element, boolean allowCasting) {
    if (element == null) {
      return null;
    }

    // The node's element type is needed only for the NUMBER check; the other cases use instanceof.
    ASTNode elementNode = element.getNode();
    IElementType elementType = elementNode.getElementType();

    if (element instanceof StringLiteralExpression) {
      return toString((StringLiteralExpression)element);
    }

    // The number is returned as written in source, so 1.50 stays 1.50 and is not normalized.
    if (allowCasting && elementType == PhpElementTypes.NUMBER) {
      return PhpPsiUtil.getLiteralText(element);
    }

    // Only the class-name constant is folded; any other class constant such as Foo::BAR falls to
    // null.
    if (element instanceof ClassConstantReference &&
        PhpLangUtil.equalsClassConstantNames(((ClassConstantReference)element).getName(), "class")) {
      final PhpExpression reference = ((ClassConstantReference)element).getClassReference();

      // When the part before :: is not a ClassReference, for example a variable, no FQN is
      // available and the method returns null.
      if (reference instanceof ClassReference) {
        return ((ClassReference)reference).getFQN();
      }
    }
    else if (PhpDefineImpl.isNamespaceConstant(element)) {
      // The name comes from the enclosing namespace of the element, converted through
      // PhpLangUtil.toName.
      return PhpLangUtil.toName(PhpNamedElementImpl.getNamespace(element));
    }
    else if (element instanceof ConcatenationExpression) {
      // Both sides fold recursively with the same casting flag, so chains such as 'a' . 'b' . 'c'
      // fold left to right through nested concatenations.
      final String left = toString(((ConcatenationExpression)element).getLeftOperand(), allowCasting);
      final String right = toString(((ConcatenationExpression)element).getRightOperand(), allowCasting);

      // One unknown operand makes the whole concatenation unknown.
      if (left != null && right != null) {
        return left + right;
      }
    }

    return null;
  }

  /**
   * Returns true when the function's body holds no PHP PSI element other than doc comments. A
   * function with no GroupStatement descendant, such as an abstract method, also counts as empty.
   */
  public static boolean isEmptyBody(@NotNull Function function) {
    // findChildOfType searches all descendants depth-first and takes the first GroupStatement it
    // meets, which is the body block.
    GroupStatement child = PsiTreeUtil.findChildOfType(function, GroupStatement.class);

    if (child != null) {
      for (PsiElement psiElement : child.getChildren()) {
        // Doc comments are PhpPsiElements too, so they are excluded explicitly; a body holding
        // only a docblock is still empty.
        if (psiElement instanceof PhpPsiElement && !(psiElement instanceof PhpDocPsiElement)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Matches the constant null in any letter case, so NULL and Null both return true; every other
   * element returns false.
   */
  public static boolean isNull(@Nullable PsiElement value) {
    if (value instanceof ConstantReference) {
      final String name = ((ConstantReference)value).getName();

      if (name != null && PhpLangUtil.equalsIgnoreCase("null", name)) {
        return true;
      }
    }

    return false;
  }

  public static boolean isResultUsed(@NotNull PsiElement element) {
    final PsiElement parent = element.getParent();

    if (parent instanceof PhpUse) {
      // no needs to analyse use elements
      return false;
    }

    // Assumes the element has a parent; a root element would fail here.
    final IElementType parentNodeType = parent.getNode().getElementType();

    // Only a statement whose element type is exactly STATEMENT discards the value; Statement
    // subclasses with other element types fall through to the later checks.
    if (parent instanceof Statement && parentNodeType == PhpElementTypes.STATEMENT) {
      return false;
    }

    // In for (init; cond; step) only expressions in the condition part count as used; init and
    // step results are thrown away.
    if (parent instanceof For) {
      if (ArrayUtil.contains(element, ((For)parent).getConditionalExpressions())) {
        return true;
      }

      return false;
    }

    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(parentNodeType)) {
      return false;
    }

    // The @ operator does not use the value itself, so the question moves to what encloses the
    // silenced expression.
    if (parent instanceof UnaryExpression && isSilenceExpression((UnaryExpression)parent)) {
      return isResultUsed(parent);
    }

    // A ternary branch is used only if the whole ternary is; the condition, however, is always
    // consumed by the ternary. Example: in $x ? f() : g(); as a statement, f() is unused while $x
    // is used.
    if (parent instanceof TernaryExpression && element != ((TernaryExpression)parent).getCondition()) {
      return isResultUsed(parent);
    }

    return true;
  }

  /**
   * Identifies ++ and -- by element type, prefix (INFIX_WRITE_EXPRESSION) or postfix, not by the
   * operator token.
   */
  public static boolean isIncrementOrDecrementExpression(@NotNull UnaryExpression expression) {
    return PhpPsiUtil.isOfType(expression, PhpElementTypes.INFIX_WRITE_EXPRESSION, PhpElementTypes.POSTFIX_EXPRESSION);
  }

  /**
   * True only for the @ error-suppression operator.
   */
  public static boolean isSilenceExpression(@NotNull UnaryExpression expression) {
    return PhpPsiUtil.isOfType(expression.getOperation(), PhpTokenTypes.opSILENCE);
  }

  /**
   * A foreach key or value is taken by reference when the token just before it, skipping
   * whitespace, is &, as in foreach ($a as &$v).
   */
  public static boolean isForeachKeyOrValueAssignedByReference(@NotNull PhpReference key) {
    final PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(key, true);

    return prevSibling != null && PhpTokenTypes.opBIT_AND == prevSibling.getNode().getElementType();
  }

  /**
   * Returns true if any class named by any FQN in the type has a method called magicName whose
   * declaring class is not one that PhpLangUtil.isObject matches. A null name or a type with no
   * resolvable classes gives false.
   */
  public static boolean hasMagicMethod(@NotNull PhpType type, @NotNull PhpIndex index, @Nullable String magicName) {
    if (magicName == null) {
      return false;
    }

    for (String fqn : type.getTypes()) {
      final Collection<PhpClass> classes = index.getAnyByFQN(fqn);

      for (PhpClass aClass : classes) {
        // findMethodByName can return an inherited method, so the declaring class is checked
        // rather than aClass itself.
        final Method method = aClass.findMethodByName(magicName);
        if (method != null) {
          final PhpClass containingClass = method.getContainingClass();

          if (containingClass != null) {
            if (!PhpLangUtil.isObject(containingClass)) {
              return true;
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * True only for a PhpFile or a PhpNamespace.
   */
  public static boolean isScopeForUseOperator(@NotNull PhpPsiElement element) {
    return USE_OPERATOR_SCOPES_CONDITION.value(element);
  }

  /**
   * Walks ancestors to the nearest file or namespace; returns null when no such ancestor exists.
   */
  @Nullable
  public static PhpPsiElement findScopeForUseOperator(@NotNull PsiElement psiElement) {
    return (PhpPsiElement)PhpPsiUtil.getParentByCondition(psiElement, false, USE_OPERATOR_SCOPES_CONDITION);
  }

  /**
   * A reference is qualified when it has a namespace part, as in Foo\bar(), or starts with the
   * namespace keyword, as in namespace\bar().
   */
  public static boolean hasQualifier(@NotNull PhpReference reference) {
    return PhpPsiUtil.getChildByCondition(reference, PhpNamespaceReference.INSTANCEOF) != null ||
           PhpPsiUtil.isOfType(reference.getFirstChild(), PhpTokenTypes.kwNAMESPACE);
  }

  /**
   * Any backslash counts, so Foo\Bar and \Bar are qualified while Bar is not.
   */
  public static boolean hasQualifier(@NotNull String name) {
    return name.contains("\\");
  }

  /**
   * Shortens an FQN for use in a given file or namespace. Each member of an intersection type
   * string is shortened separately by doCreateQualifiedName, and
   * PhpType.applyIntersectionTypesAware joins the results back.
   */
  @NotNull
  public static String createQualifiedName(@NotNull PhpPsiElement scopeForUseOperator,
                                           @NotNull String fqn,
                                           boolean useCurrentNamespace,
                                           boolean allowClassAliases) {
    String qualifiedName = PhpType.applyIntersectionTypesAware(fqn, (it) -> doCreateQualifiedName(scopeForUseOperator,
                                                                                                  it,
                                                                                                  useCurrentNamespace,
                                                                                                  allowClassAliases));
    return qualifiedName;
  }

  /**
   * Tries, in order, primitive types, same namespace, trimming of the current namespace prefix and
   * the use-imports of the scope. Example: in namespace \App with use Lib\Util;, the FQN
   * \Lib\Util\Str becomes Util\Str.
   */
  @NotNull
  private static String doCreateQualifiedName(@NotNull PhpPsiElement scopeForUseOperator,
                                              @NotNull String fqn,
                                              boolean useCurrentNamespace,
                                              boolean allowClassAliases) {
    // Callers must pass a fully qualified name; the contract check enforces this before any string
    // slicing.
    PhpContractUtil.assertFqn(fqn);

    // Primitive types such as int or array never need imports and only get their presentable
    // spelling.
    if (PhpType.isPrimitiveType(fqn)) {
      final String presentableFQN = PhpLangUtil.toPresentableFQN(fqn);

      return presentableFQN;
    }

    // A name in the scope's own namespace resolves unqualified, so \App\User inside namespace \App
    // becomes User.
    if (isSameNamespace(scopeForUseOperator, fqn)) {
      final String shortName = PhpLangUtil.toShortName(fqn);

      // If some use declaration already introduces the same short name, writing User would resolve
      // to that import instead, so the full FQN is kept.
      if (isAliasUsed(scopeForUseOperator, shortName)) {
        // return full name
        return fqn;
      }

      return shortName;
    }

    String qualifiedName = fqn;

    // Example: in namespace \App the FQN \App\Models\User becomes Models\User. trimStart leaves
    // the name unchanged when the prefix does not match, and a file scope skips this step.
    if (useCurrentNamespace && scopeForUseOperator instanceof PhpNamespace) {
      final String namespaceFqn = ((PhpNamespace)scopeForUseOperator).getFQN();

      // Trimming is skipped for the global namespace, since its prefix would strip only the
      // leading backslash and turn the name into a relative one.
      if (PhpLangUtil.isFqn(namespaceFqn) && !PhpLangUtil.isGlobalNamespaceFQN(namespaceFqn)) {
        final String prefix = namespaceFqn + "\\";

        qualifiedName = StringUtil.trimStart(fqn, prefix);
      }
    }

    // Every import can propose a candidate; later candidates replace earlier ones under the rule
    // below, so the last matching import that meets it wins.
    for (@NotNull PhpUseList anImport : collectImports(scopeForUseOperator)) {
      for (PhpUse declaration : anImport.getDeclarations()) {
        final String name = createQualifiedName(fqn, declaration.getFQN(), declaration.getAliasName(), allowClassAliases);

        if (name != null) {
          // A candidate is taken if it has no backslash (a single imported name) or is shorter
          // than the current best. Example: use Lib\Util\Str; gives Str, which replaces Util\Str.
          if (!hasQualifier(name) || name.length() < qualifiedName.length()) {
            qualifiedName = name;
          }
        }
      }
    }

    return qualifiedName;
  }

  /**
   * Compares the name each use declaration introduces (its getName) with the short name, using
   * class-name comparison; use declarations of every kind in the scope are checked.
   */
  private static boolean isAliasUsed(@NotNull PhpPsiElement scopeForUseOperator, @NotNull String name) {
    for (@NotNull PhpUseList anImport : collectImports(scopeForUseOperator)) {
      for (PhpUse declaration : anImport.getDeclarations()) {
        if (PhpLangUtil.equalsClassNames(declaration.getName(), name)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Convenience form with current-namespace trimming and class aliases both enabled.
   */
  @NotNull
  public static String createQualifiedName(@NotNull PhpPsiElement scopeForUseOperator, @NotNull String fqn) {
    return createQualifiedName(scopeForUseOperator, fqn, true, true);
  }

  /**
   * Same as the five-argument form with class aliases allowed.
   */
  @NotNull
  public static String createQualifiedName(@NotNull PhpPsiElement scopeForUseOperator,
                                           @NotNull String fqn,
                                           @Nullable PhpReference nameHolder,
                                           boolean useCurrentNamespace) {
    return createQualifiedName(scopeForUseOperator, fqn, nameHolder, useCurrentNamespace, true);
  }

  /**
   * Inside a use clause names are written without a leading backslash, so when nameHolder sits
   * directly in a non-trait use declaration the FQN is returned with that backslash trimmed, for
   * example \Foo\Bar becomes Foo\Bar. Trait use in a class body goes through the normal
   * shortening.
   */
  @NotNull
  public static String createQualifiedName(@NotNull PhpPsiElement scopeForUseOperator,
                                           @NotNull String fqn,
                                           @Nullable PhpReference nameHolder,
                                           boolean useCurrentNamespace,
                                           boolean allowClassAliases) {
    if (nameHolder != null) {
      final PsiElement parent = nameHolder.getParent();

      if (parent instanceof PhpUse && !((PhpUse)parent).isTraitImport()) {
        final String s = StringUtil.trimStart(fqn, "\\");

        return s;
      }
    }

    return createQualifiedName(scopeForUseOperator, fqn, useCurrentNamespace, allowClassAliases);
  }

  /**
   * Derives the name by which one use declaration makes fqn reachable, or null if it does not.
   * There are two cases: the import names fqn itself, or it names a namespace enclosing fqn's
   * namespace. A trailing [] on fqn is ignored for the match and restored on an alias.
   */
  @Nullable
  public static String createQualifiedName(@NotNull String fqn,
                                           @NotNull String importedFqn,
                                           @Nullable String alias,
                                           boolean allowClassAliases) {
    PhpContractUtil.assertFqn(fqn);
    PhpContractUtil.assertFqn(importedFqn);
    PhpContractUtil.assertNoQualifier(alias);

    // Exact match: \A\B[] imported as \A\B with alias C gives C[]; without an alias it gives the
    // short name.
    if (PhpLangUtil.equalsClassNames(StringUtil.trimEnd(fqn, "[]"), importedFqn)) {
      // When aliases are not wanted, an aliased import of the same name offers no candidate at
      // all.
      if (!allowClassAliases && alias != null) return null;
      return alias != null
             ? (PhpType.isPluralType(fqn) ? alias + "[]" : alias)
             : PhpLangUtil.toShortName(fqn);
    }

    final String parentNamespaceFQN = PhpLangUtil.getParentNamespaceFQN(fqn);

    // Namespace import: for fqn \A\B\C\D and import \A\B, the alias X gives X\C\D. With no alias,
    // the text up to the import's parent namespace is trimmed, giving B\C\D.
    if (isAliassed(importedFqn, parentNamespaceFQN)) {
      if (alias != null) {
        return alias + StringUtil.trimStart(fqn, importedFqn);
      }

      final String qualifiedName = StringUtil.trimStart(fqn, PhpLangUtil.getParentNamespaceFQN(importedFqn));
      return StringUtil.trimStart(qualifiedName, "\\");
    }

    return null;
  }

  /**
   * True when importedFqn is parentNamespaceFQN itself or an enclosing namespace of it, checked on
   * a segment boundary. \A\B covers \A\B\C but not \A\Bc, because the character after the prefix
   * must be a backslash.
   */
  private static boolean isAliassed(@NotNull String importedFqn, @NotNull String parentNamespaceFQN) {
    if (!StringUtil.startsWith(parentNamespaceFQN, importedFqn)) {
      return false;
    }

    return parentNamespaceFQN.length() == importedFqn.length() ||
           parentNamespaceFQN.charAt(importedFqn.length()) == "\\".charAt(0);
  }

  /**
   * Lists the use lists that belong to a file or namespace scope, cached on that element and
   * recomputed after any PSI change anywhere (MODIFICATION_COUNT). Use lists inside the scope's
   * group statement are taken first. If the scope has more than one child, use lists directly
   * under the scope replace them when any exist. A scope without a group statement yields an empty
   * list.
   */
  @NotNull
  public static List<PhpUseList> collectImports(@NotNull PhpPsiElement scopeForUseOperator) {
    final List<PhpUseList> cachedValue = CachedValuesManager.getCachedValue(scopeForUseOperator, () -> {
      List<PhpUseList> out = Collections.emptyList();

      GroupStatement groupStatement = PsiTreeUtil.getChildOfType(scopeForUseOperator, GroupStatement.class);
      if (groupStatement != null) {
        List<PhpUseList> children = PhpPsiUtil.getChildren(groupStatement, PhpUseList.INSTANCEOF);
        if (!children.isEmpty()) {
          out = children;
        }

        if (scopeForUseOperator.getChildren().length > 1) {
          List<PhpUseList> scopeChildren = PhpPsiUtil.getChildren(scopeForUseOperator, PhpUseList.INSTANCEOF);
          if (!scopeChildren.isEmpty()) {
            out = scopeChildren;
          }
        }
      }

      return CachedValueProvider.Result.create(out, PsiModificationTracker.MODIFICATION_COUNT);
    });
    return cachedValue;
  }

  /**
   * Returns only namespaces that are direct children of the file's top-level group statement, or
   * an empty list; it does not descend further.
   */
  @NotNull
  public static List<PhpNamespace> collectNamespaces(@NotNull PsiFile phpFile) {
    GroupStatement groupStatement = PsiTreeUtil.getChildOfType(phpFile, GroupStatement.class);
    if (groupStatement != null) {
      List<PhpNamespace> children = PhpPsiUtil.getChildren(groupStatement, PhpNamespace.INSTANCEOF);
      if (!children.isEmpty()) {
        return children;
      }
    }

    List<PhpNamespace> list = Collections.emptyList();
    return list;
  }

  /**
   * For a file scope, true only when the FQN has no parent namespace, such as \Foo. For a
   * namespace scope, true when the FQN's parent equals the namespace FQN, so \App\User matches
   * namespace \App. Any other scope gives false.
   */
  public static boolean isSameNamespace(@NotNull PhpPsiElement scopeForUseOperator, @NotNull String fqn) {
    PhpContractUtil.assertFqn(fqn);
    final String parentNamespace = PhpLangUtil.getParentQualifiedName(fqn);

    if (scopeForUseOperator instanceof PhpFile) {
      return StringUtil.isEmpty(parentNamespace);
    }
    else if (scopeForUseOperator instanceof PhpNamespace) {
      return PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(parentNamespace), ((PhpNamespace)scopeForUseOperator).getFQN());
    }

    return false;
  }

  /**
   * Elements with no ImportElementType, such as variables, never report a conflict.
   */
  public static boolean hasNameConflicts(@NotNull PhpPsiElement scope, @NotNull PhpNamedElement element) {
    ImportElementType type = ImportElementType.fromElement(element);
    return type != null && hasNameConflicts(scope, element.getFQN(), type);
  }

  /**
   * Checks whether importing elementFqn would clash with a name already visible in the scope. For
   * functions and constants outside the global namespace it also checks the global namespace,
   * since PHP falls back to global functions and constants for unqualified names.
   */
  public static boolean hasNameConflicts(@NotNull PhpPsiElement scope,
                                         @NotNull String elementFqn,
                                         @NotNull ImportElementType elementType) {
    PsiFile file = scope.getContainingFile();
    if (file instanceof PhpFile) {
      String elementName = PhpLangUtil.toShortName(elementFqn);
      String elementNamespace = PhpLangUtil.getParentNamespaceFQN(elementFqn);
      // The scope's namespace name with a trailing separator appended; for a file scope the name
      // starts empty before the separator is added.
      String scopeNamespace = PhpLangUtil.concat(scope instanceof PhpNamespace ? ((PhpNamespace)scope).getFQN() : "", "\\");

      if (hasNameConflicts(scope, elementFqn, elementType, (PhpFile)file, elementName, scopeNamespace)) {
        return true;
      }

      if ((elementType == ImportElementType.FUNCTION || elementType == ImportElementType.CONSTANT) &&
          !PhpLangUtil.isGlobalNamespaceFQN(elementNamespace) &&
          hasNameConflicts(scope, elementFqn, elementType, (PhpFile)file, elementName, "\\")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks the file's top-level definitions first and then, by short name, every class, interface,
   * trait, function or constant of the matching kind known to the project index. For the namespace
   * kind only the file's own definitions are examined.
   */
  private static boolean hasNameConflicts(@NotNull PhpPsiElement scope,
                                          @NotNull String elementFqn,
                                          @NotNull ImportElementType elementType,
                                          @NotNull PhpFile file,
                                          @NotNull String elementName,
                                          @NotNull String scopeNamespace) {
    for (PhpNamedElement def : file.getTopLevelDefs().values()) {
      if (hasNameConflicts(scope, elementFqn, elementType, elementName, scopeNamespace, def)) {
        return true;
      }
    }

    switch (elementType) {
      case CLASS:
        for (PhpClass phpClass : PhpIndex.getInstance(scope.getProject()).getClassesByName(elementName)) {
          if (hasNameConflicts(scope, elementFqn, elementType, elementName, scopeNamespace, phpClass)) {
            return true;
          }
        }

        for (PhpClass phpClass : PhpIndex.getInstance(scope.getProject()).getInterfacesByName(elementName)) {
          if (hasNameConflicts(scope, elementFqn, elementType, elementName, scopeNamespace, phpClass)) {
            return true;
          }
        }

        for (PhpClass phpClass : PhpIndex.getInstance(scope.getProject()).getTraitsByName(elementName)) {
          if (hasNameConflicts(scope, elementFqn, elementType, elementName, scopeNamespace, phpClass)) {
            return true;
          }
        }
        break;

      case FUNCTION:
        for (Function function : PhpIndex.getInstance(scope.getProject()).getFunctionsByName(elementName)) {
          if (hasNameConflicts(scope, elementFqn, elementType, elementName, scopeNamespace, function)) {
            return true;
          }
        }
        break;

      case CONSTANT:
        for (Constant constant : PhpIndex.getInstance(scope.getProject()).getConstantsByName(elementName)) {
          if (hasNameConflicts(scope, elementFqn, elementType, elementName, scopeNamespace, constant)) {
            return true;
          }
        }
        break;

      default:
    }

    return false;
  }

  /**
   * Decides whether one candidate definition clashes. Only definitions in the scope's namespace
   * count. A use declaration must belong to the same scope and clashes when its short name matches
   * but its FQN differs. A declared class, namespace, function or constant of the matching kind
   * clashes on name alone.
   */
  private static boolean hasNameConflicts(@NotNull PhpPsiElement scope,
                                          @NotNull String elementFqn,
                                          @NotNull ImportElementType elementType,
                                          @NotNull String elementName,
                                          @NotNull String scopeNamespace,
                                          @NotNull PhpNamedElement def) {
    if (PhpLangUtil.equalsNamespaceNames(scopeNamespace, def.getNamespaceName())) {
      String defName = def.getName();
      String defFqn = def.getFQN();

      if (def instanceof PhpUse) {
        if (findScopeForUseOperator(def) == scope) {
          // A const import clashes only with a constant element of the same name whose FQN
          // differs, using constant rules for the name and namespace rules for the namespace.
          if (PhpUseImpl.isOfConst((PhpUse)def)) {
            if (elementType == ImportElementType.CONSTANT &&
                PhpLangUtil.equalsConstantNames(elementName, defName) &&
                !equalConstantFqns(elementFqn, defFqn)) {
              return true;
            }
          }
          else if (PhpUseImpl.isOfFunction((PhpUse)def)) {
            // A function import compares both the name and the FQN case-insensitively.
            if (elementType == ImportElementType.FUNCTION &&
                PhpLangUtil.equalsIgnoreCase(elementName, defName) &&
                !PhpLangUtil.equalsIgnoreCase(elementFqn, defFqn)) {
              return true;
            }
          }
          else {
            // A class or namespace import clashes with an element of any import kind that has the
            // same short name but a different FQN, ignoring case.
            if (PhpLangUtil.equalsIgnoreCase(elementName, defName) &&
                !PhpLangUtil.equalsIgnoreCase(elementFqn, defFqn)) {
              return true;
            }
          }
        }
      }
      else if (def instanceof PhpClass) {
        if (elementType == ImportElementType.CLASS && PhpLangUtil.equalsClassNames(elementName, defName)) {
          return true;
        }
      }
      else if (def instanceof PhpNamespace) {
        if (elementType == ImportElementType.NAMESPACE && PhpLangUtil.equalsNamespaceNames(elementName, defName)) {
          return true;
        }
      }
      else if (def instanceof Function) {
        if (elementType == ImportElementType.FUNCTION && PhpLangUtil.equalsFunctionNames(elementName, defName)) {
          return true;
        }
      }
      else if (def instanceof Constant) {
        if (elementType == ImportElementType.CONSTANT && PhpLangUtil.equalsConstantNames(elementName, defName)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Two constant FQNs are equal when their short names match under constant-name rules and their
   * namespaces match under namespace-name rules, so the two parts may use different case
   * sensitivity.
   */
  private static boolean equalConstantFqns(@NotNull String elementFqn, @NotNull String defFqn) {
    return PhpLangUtil.equalsConstantNames(PhpLangUtil.toShortName(elementFqn), PhpLangUtil.toShortName(defFqn)) &&
           PhpLangUtil.equalsNamespaceNames(PhpLangUtil.getParentNamespaceFQN(elementFqn), PhpLangUtil.getParentNamespaceFQN(defFqn));
  }

  /**
   * Reads the application-wide auto-import settings; a namespace scope and a file scope each have
   * their own flag, and any other scope, including null, gives false.
   */
  @Contract("null -> false")
  public static boolean isAutoImportEnabled(@Nullable PhpPsiElement scopeForUseOperator) {
    final PhpAutoImportConfiguration.State configuration = PhpAutoImportConfiguration.getInstance().getState();

    return scopeForUseOperator instanceof PhpNamespace && configuration.isAutoImportInNamespaceScope() ||
           scopeForUseOperator instanceof PhpFile && configuration.isAutoImportInFileScope();
  }

  /**
   * Returns true when the call is written with exactly this name and resolves to a function in the
   * global namespace with that same name. Example: a call strlen() that resolves to \App\strlen
   * returns false.
   */
  @Contract("null,_ -> false")
  public static boolean isGlobalFunctionCallWithName(@Nullable FunctionReference functionCall, @NotNull String name) {
    if (functionCall == null) return false;
    // The cheap text comparison runs first so that resolve is called only for calls with the right
    // name.
    if (!StringUtil.equals(functionCall.getName(), name)) return false;

    final Function function = ObjectUtils.tryCast(functionCall.resolve(), Function.class);

    return function != null &&
           PhpLangUtil.isGlobalNamespaceFQN(function.getNamespaceName()) &&
           StringUtil.equals(function.getName(), name);
  }

  /**
   * Uses the last segment of the FQN as the name to be introduced.
   */
  public static boolean canImport(@NotNull PhpPsiElement scopeForUseOperator,
                                  @NotNull String fqn,
                                  @NotNull PhpGroupUseElement.PhpUseKeyword keyword) {
    return canImport(scopeForUseOperator, fqn, PhpLangUtil.toShortName(fqn), keyword);
  }

  /**
   * Walks every descendant of the scope and reports the name as unavailable when a use with the
   * same visible name and the same keyword points elsewhere, or when a class, function or constant
   * of the requested kind is declared with that name. An exact repeat of the same import does not
   * block the name, because its FQN equals fqn.
   */
  public static boolean canImport(@NotNull PhpPsiElement scopeForUseOperator,
                                  @NotNull String fqn,
                                  @NotNull String name,
                                  @NotNull PhpGroupUseElement.PhpUseKeyword keyword) {
    PhpContractUtil.assertFqn(fqn);
    Ref<Boolean> isNameAvailable = new Ref<>(true);

    scopeForUseOperator.acceptChildren(new PhpRecursiveElementVisitor() {
      @Override public void visitPhpUse(PhpUse use) {
        // The FQN comparison is an exact string equals, and the keyword of the enclosing use list
        // must match, so a function import never blocks a class import of the same name.
        if (PhpLangUtil.equalsClassNames(name, use.getName()) &&
            !fqn.equals(use.getFQN()) &&
            StringUtil.equals(
              PhpGroupUseElement.getKeyword(use, (PhpUseList)PhpPsiUtil.getParentByCondition(use, PhpUseList.INSTANCEOF)),
              keyword.getValue())) {
          isNameAvailable.set(false);
        }
      }
      @Override public void visitPhpClass(PhpClass clazz) {
        if (keyword == PhpGroupUseElement.PhpUseKeyword.CLASS && PhpLangUtil.equalsClassNames(name, clazz.getName())) {
          isNameAvailable.set(false);
        }
      }
      @Override public void visitPhpFunction(Function function) {
        if (keyword == PhpGroupUseElement.PhpUseKeyword.FUNCTION && PhpLangUtil.equalsClassNames(name, function.getName())) {
          isNameAvailable.set(false);
        }
      }
      @Override public void visitPhpConstant(Constant constant) {
        if (keyword == PhpGroupUseElement.PhpUseKeyword.CONSTANT && PhpLangUtil.equalsClassNames(name, constant.getName())) {
          isNameAvailable.set(false);
        }
      }
      // Once a conflict is found the walk stops descending, so the rest of the scope is not
      // traversed; siblings already queued are visited but not entered.
      @Override public void visitElement(final @NotNull PsiElement element) {
        if (isNameAvailable.get()) super.visitElement(element);
      }
    });

    return isNameAvailable.get();
  }

  /**
   * @see PhpCodeInsightUtil#findImportedName(PhpPsiElement, String, PhpGroupUseElement.PhpUseKeyword)
   */
  @Deprecated(forRemoval = true)
  @Nullable
  public static String alreadyImported(@NotNull PhpPsiElement scopeHolder, @NotNull String fqn) {
    // Limited to class imports; function and const imports of the same FQN are not found.
    return findImportedName(scopeHolder, fqn, PhpGroupUseElement.PhpUseKeyword.CLASS);
  }

  /**
   * Returns the name by which fqn is usable through a use of the given kind, meaning the alias if
   * one is set and the declaration's name otherwise, or null if no such import exists. The first
   * matching declaration in collectImports order wins.
   */
  @Nullable
  public static String findImportedName(@NotNull PhpPsiElement scopeHolder, @NotNull String fqn, @NotNull PhpGroupUseElement.PhpUseKeyword keyword) {
    PhpUse declaration = findDeclarations(scopeHolder, fqn).stream()
      .filter(use -> StringUtil.equals(
        PhpGroupUseElement.getKeyword(use, (PhpUseList) PhpPsiUtil.getParentByCondition(use, PhpUseList.INSTANCEOF)),
        keyword.getValue())
      ).findFirst().orElse(null);
    if (declaration == null) {
      return null;
    }

    String aliasName = declaration.getAliasName();
    return aliasName == null ? declaration.getName() : aliasName;
  }

  /**
   * Gathers every use declaration in the scope whose target reference resolves by name to fqn,
   * whatever its keyword; declarations without a target reference are skipped.
   */
  @NotNull
  public static Collection<PhpUse> findDeclarations(@NotNull PhpPsiElement scopeHolder, @NotNull String fqn) {
    List<PhpUseList> lists = collectImports(scopeHolder);

    List<PhpUse> result = new SmartList<>();

    for (PhpUseList list : lists) {
      for (PhpUse declaration : list.getDeclarations()) {
        PhpReference reference = declaration.getTargetReference();
        // Matching uses class-name comparison on the reference's FQN, so letter case differences
        // still match.
        if (reference != null && PhpLangUtil.equalsClassNames(reference.getFQN(), fqn)) {
          result.add(declaration);
        }
      }
    }

    return result;
  }

  /**
   * Checks the source text, so only a reference written with a leading backslash, such as
   * \Foo\Bar, counts.
   */
  public static boolean isFullyQualified(@NotNull PhpReference reference) {
    return reference.getText().startsWith("\\");
  }

  /**
   * A reference inside a use declaration is an import unless the use is a trait use in a class
   * body; any other parent returns true. The parent comes from the stub tree when available.
   */
  public static boolean isNotInImport(@NotNull PhpReference reference) {
    PsiElement parent = PsiTreeUtil.getStubOrPsiParent(reference);

    if (parent instanceof PhpUse) {
      return ((PhpUse)parent).isTraitImport();
    }

    return true;
  }

  /**
   * Importing is supported exactly where the reference is not itself part of an import.
   */
  public static boolean isImportSupported(@NotNull PhpReference reference) {
    return isNotInImport(reference);
  }

  /**
   * Classifies how anchor is accessed. An enclosing list-style multi-assignment is checked first,
   * then the direct parent decides, and anything unmatched counts as a read. Example: in $a = &$b,
   * $a gets WRITE_REF_ACCESS and $b gets READ_REF_ACCESS; in $a += 1, $a gets READ_WRITE_ACCESS.
   */
  @NotNull
  public static Access getAccess(@NotNull PhpPsiElement anchor) {
    MultiassignmentExpression multiAssignmentExpression =
      (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(anchor, MultiassignmentExpression.INSTANCEOF);

    // The multi-assignment may be any ancestor, so a variable nested in list($a, $b) = $arr is
    // found. An anchor that is neither unpacked nor the value falls through to the parent checks
    // below.
    if (multiAssignmentExpression != null) {
      if (MultiassignmentExpressionImpl.getUnpackedVariablesFromMultiAssignment(multiAssignmentExpression).contains(anchor)) {
        return Access.WRITE_ACCESS;
      }
      else if (multiAssignmentExpression.getValue() == anchor) {
        return Access.READ_ACCESS;
      }
    }

    final PsiElement variableParent = anchor.getParent();

    if (variableParent instanceof SelfAssignmentExpression) {
      if (anchor == ((SelfAssignmentExpression)variableParent).getVariable()) {
        return Access.READ_WRITE_ACCESS;
      }
      else {
        return Access.READ_ACCESS;
      }
    }
    else if (variableParent instanceof AssignmentExpression) {
      // The by-reference form changes both sides: the target becomes a reference write and the
      // source a reference read.
      boolean assignByReference = PhpWorkaroundUtil.isAssignByReference((AssignmentExpression)variableParent);

      if (((AssignmentExpression)variableParent).getVariable() == anchor) {
        return assignByReference ? Access.WRITE_REF_ACCESS : Access.WRITE_ACCESS;
      }
      else {
        return assignByReference ? Access.READ_REF_ACCESS : Access.READ_ACCESS;
      }
    }
    else if (variableParent instanceof ForeachStatement) {
      final ForeachStatement foreach = (ForeachStatement)variableParent;

      // A foreach key or value with & before it is a reference write and otherwise a plain write.
      // If there is no previous sibling at all, the check falls through to the final read.
      if (foreach.getKey() == anchor || foreach.getValue() == anchor) {
        final PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(anchor, true);

        if (prevSibling != null) {
          if (PhpTokenTypes.opBIT_AND == prevSibling.getNode().getElementType()) {
            return Access.WRITE_REF_ACCESS;
          }

          return Access.WRITE_ACCESS;
        }
      }
    }
    else if (variableParent instanceof UnaryExpression) {
      // ++ and --, prefix or postfix, both read and write the operand.
      if (PhpPsiUtil.isOfType(variableParent, PhpElementTypes.INFIX_WRITE_EXPRESSION, PhpElementTypes.POSTFIX_EXPRESSION)) {
        return Access.READ_WRITE_ACCESS;
      }
    }
    else if (variableParent instanceof ParameterList && (anchor instanceof Variable || anchor instanceof ArrayAccessExpression)) {
      // Function arguments delegate to the control-flow builder with the argument's zero-based
      // index. The enclosing call is passed as null when the list does not belong to a
      // FunctionReference, for example the arguments of a new expression.
      return PhpControlFlowBuilder
        .getArgumentAccess(ObjectUtils.tryCast(variableParent.getParent(), FunctionReference.class), getParameterIndex(anchor), anchor);
    }
    else if (variableParent instanceof PhpUnset) {
      // Unsetting a variable is an unset access, while unset($a['k']) only reads $a.
      return anchor instanceof Variable ? Access.UNSET_ACCESS : Access.READ_ACCESS;
    }
    else if (variableParent instanceof PhpEmpty || variableParent instanceof PhpIsset) {
      // isset and empty inspect a variable without requiring it to be defined, hence the weaker
      // read kind.
      return Access.LIGHT_READ_ACCESS;
    }
    else if (variableParent instanceof Global) {
      // A global statement binds the local name to the global by reference.
      return Access.WRITE_REF_ACCESS;
    }
    else if (variableParent instanceof Catch) {
      return Access.WRITE_ACCESS;
    }
    else if (variableParent instanceof PhpUseList) {
      // A closure's use list captures by reference when PhpWorkaroundUtil.isReadReference holds,
      // as in use (&$x).
      if (PhpWorkaroundUtil.isReadReference(anchor)) {
        return Access.READ_REF_ACCESS;
      }
      else {
        return Access.READ_ACCESS;
      }
    }
    else if (PhpPsiUtil.isOfType(variableParent, PhpElementTypes.STATIC_STATEMENT)) {
      return Access.WRITE_ACCESS;
    }

    return Access.READ_ACCESS;
  }

  /**
   * True when anchor is $variable->field with both names matching under variable and field
   * comparison rules. Example: variableName this and fieldName x match $this->x. A chained
   * receiver such as $a->b->c does not match, because its receiver is not a Variable.
   */
  public static boolean isSameElementFieldReference(@Nullable PsiElement anchor,
                                                    @NotNull CharSequence variableName,
                                                    @NotNull CharSequence fieldName) {
    if (anchor instanceof FieldReference) {
      final PhpExpression classReference = ((FieldReference)anchor).getClassReference();

      if (classReference instanceof Variable) {
        if (PhpLangUtil.equalsVariableNames(variableName, ((Variable)classReference).getNameCS()) &&
            PhpLangUtil.equalsFieldNames(fieldName, ((FieldReference)anchor).getNameCS())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Collects references in the import's scope that go through this use's visible name. Trait
   * imports and uses without a file or namespace scope yield an empty list.
   */
  public static Collection<PsiReference> collectReferencesToAlias(@NotNull PhpUse phpUse) {
    if (phpUse.isTraitImport()) {
      return Collections.emptyList();
    }

    final PhpPsiElement scopeForUseOperator = findScopeForUseOperator(phpUse);
    if (scopeForUseOperator == null) {
      return Collections.emptyList();
    }

    if (phpUse.getAliasName() != null) {
      // For an aliased use the use element itself is searched, with the alias name as the prefix
      // to match; matching ignores case except for const imports.
      return searchReferencesToAlias(scopeForUseOperator, phpUse, phpUse.getName(), false, !PhpUseImpl.isOfConst(phpUse));
    }

    List<PsiReference> references = new ArrayList<>();
    // For an unaliased use, references to each resolved target are searched, one target per
    // element class, and name matching ignores case except for constants.
    for (PhpNamedElement namedElement : resolveTargetReferenceAvoidingDuplicates(phpUse)) {
      references.addAll(searchReferencesToAlias(scopeForUseOperator, namedElement, phpUse.getName(), false, !(namedElement instanceof
                                                                                                              Constant)));
    }

    return references;
  }

  /**
   * A use counts as unused when no reference in its scope goes through its name. The search stops
   * at the first hit (findFirstOnly true).
   */
  public static boolean isUnused(@NotNull PhpUse phpUse) {
    if (phpUse.isTraitImport()) {
      return false;
    }

    final PhpPsiElement scopeForUseOperator = findScopeForUseOperator(phpUse);
    if (scopeForUseOperator == null) {
      return false;
    }

    if (phpUse.getAliasName() != null) {
      return searchReferencesToAlias(scopeForUseOperator, phpUse, phpUse.getName(), true, !PhpUseImpl.isOfConst(phpUse)).isEmpty();
    }

    Collection<? extends PhpNamedElement> elements = resolveTargetReferenceAvoidingDuplicates(phpUse);
    // An unaliased use whose target does not resolve is not reported as unused, since its
    // references cannot be searched.
    if (elements.isEmpty()) {
      return false;
    }

    for (PhpNamedElement element : elements) {
      if (!searchReferencesToAlias(scopeForUseOperator, element, phpUse.getName(), true, !(element instanceof Constant)).isEmpty()) {
        return false;
      }
    }

    return true;
  }

  /**
   * True when an unaliased, non-trait use imports an element from the namespace the use itself
   * sits in. Example: use App\User; inside namespace App names something already reachable as
   * User. Namespace targets are skipped.
   */
  public static boolean isUnnecessary(@NotNull PhpUse phpUse) {
    if (phpUse.isTraitImport()) {
      return false;
    }

    if (phpUse.getAliasName() != null) {
      return false;
    }

    Collection<? extends PhpNamedElement> elements = resolveTargetReferenceAvoidingDuplicates(phpUse);
    for (PhpNamedElement element : elements) {
      if (!(element instanceof PhpNamespace) && PhpLangUtil.equalsClassNames(element.getNamespaceName(), phpUse.getNamespaceName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves the use's target globally and keeps one element per runtime class, the first one
   * seen. For example, two PhpClass candidates collapse to one while a class and a function of the
   * same name both stay. Collectors.toMap yields a HashMap, so the order of the result is not
   * specified.
   */
  @NotNull
  public static Collection<? extends PhpNamedElement> resolveTargetReferenceAvoidingDuplicates(@NotNull PhpUse phpUse) {
    PhpReference targetReference = phpUse.getTargetReference();
    if (targetReference != null) {
      Collection<? extends PhpNamedElement> collection = targetReference.resolveGlobal(false).stream().collect(Collectors.toMap((e) -> e.getClass(), (e) -> e, (e1, e2) -> e1)).values();
      return collection;
    }
    else {
      List<PhpNamedElement> list = Collections.emptyList();
      return list;
    }
  }

  /**
   * Runs a reference search confined to the scope element and keeps only references that pass
   * isReferenceToAlias.
   */
  @NotNull
  private static Collection<PsiReference> searchReferencesToAlias(@NotNull PhpPsiElement scopeForUseOperator,
                                                                  @NotNull PhpNamedElement aliasedNamedElement,
                                                                  @NotNull String aliasedName,
                                                                  boolean findFirstOnly,
                                                                  boolean ignoreCase) {
    LocalSearchScope searchScope = new LocalSearchScope(scopeForUseOperator);
    CommonProcessors.CollectProcessor<PsiReference> collector =
      new CommonProcessors.CollectProcessor<>() {

        @Override
        public boolean process(PsiReference reference) {
          // After the first accepted reference, process returns false when findFirstOnly is set,
          // which stops the search; before that, results is empty and the search continues.
          return super.process(reference) && (!findFirstOnly || getResults().isEmpty());
        }

        @Override
        protected boolean accept(PsiReference reference) {
          return isReferenceToAlias(reference, aliasedName, ignoreCase);
        }
      };

    // The dedicated parameter type carries the element and the local scope into ReferencesSearch.
    ReferencesSearch.search(new PhpAliasSearchParameters(aliasedNamedElement, searchScope)).forEach(collector);

    Collection<PsiReference> results = collector.getResults();
    return results;
  }

  /**
   * A reference counts when it is allowed by canBeReferenceToUse and its text, with a leading @
   * removed, starts with the aliased name. Qualified uses such as Alias\Sub therefore match the
   * alias Alias.
   */
  private static boolean isReferenceToAlias(@NotNull PsiReference reference, @NotNull String aliasedName, boolean ignoreCase) {
    final PsiElement psiElement = reference.getElement();

    if (!canBeReferenceToUse(psiElement)) {
      return false;
    }

    String referenceText = StringUtil.trimStart(psiElement.getText(), "@");
    return ignoreCase
           ? StringUtil.startsWithIgnoreCase(referenceText, aliasedName)
           : StringUtil.startsWith(referenceText, aliasedName);
  }

  /**
   * True when the search for an enclosing PhpUse, stopping at a GroupStatement, finds none. It is
   * also true when a PhpClass ancestor is found before a PhpNamespace, which admits trait use
   * clauses inside class bodies.
   */
  public static boolean canBeReferenceToUse(PsiElement psiElement) {
    return PhpPsiUtil.getParentByCondition(psiElement, true, PhpUse.INSTANCEOF, GroupStatement.INSTANCEOF) == null ||
           PhpPsiUtil.getParentByCondition(psiElement, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF) != null;
  }

  /**
   * Joins the namespace part written at the reference with its name; nullize turns an empty result
   * into null.
   */
  @Nullable
  public static String getImmediateFQN(@NotNull PhpReference phpReference) {
    return StringUtil.nullize(phpReference.getImmediateNamespaceName() + phpReference.getName());
  }

  /**
   * Maps the names imported into the scope and the classes declared in it to their FQNs.
   */
  @NotNull
  public static Map<String, String> getAliasesInScope(@NotNull PhpPsiElement scopeHolder) {
    // Includes imports of every keyword: class, function and const.
    return getAliasesInScope(scopeHolder, PhpGroupUseElement.PhpUseKeyword.values());
  }

  /**
   * Same as {@link #getAliasesInScope(PhpPsiElement)}, with imports filtered by keyword (class/function/const).
   */
  @NotNull
  public static Map<String, String> getAliasesInScope(@NotNull PhpPsiElement scopeHolder, PhpGroupUseElement.PhpUseKeyword... keywords) {
    // Keys ignore case, so Foo and foo share one entry and a later put overwrites an earlier one.
    // Classes declared in the scope are added after the imports and so win over a same-named
    // import.
    final Map<String, String> aliases = CollectionFactory.createCaseInsensitiveStringMap();
    List<PhpUseList> lists = collectImports(scopeHolder);

    for (PhpUseList list : lists) {
      for (PhpUse declaration : list.getDeclarations()) {
        final String keyword = PhpGroupUseElement.getKeyword(declaration, list);

        // A declaration is kept only if its use list's keyword is one of the requested kinds.
        if (Arrays.stream(keywords).anyMatch(s -> StringUtil.equals(s.getValue(), keyword))) {
          final String original = declaration.getFQN();
          final String name = declaration.getName();

          aliases.put(name, original);
        }
      }
    }

    // adding classes in current namespace
    scopeHolder.acceptChildren(new PhpElementVisitor() {
      // Only classes reached through group statements are added; the visitor does not enter
      // classes, functions or control structures, so classes nested inside them are not collected.
      @Override
      public void visitPhpClass(final PhpClass clazz) {
        aliases.put(clazz.getName(), clazz.getFQN());
      }

      @Override
      public void visitPhpGroupStatement(final GroupStatement groupStatement) {
        // Recursing only into group statements follows the block structure of the file or
        // namespace without visiting other statement kinds.
        groupStatement.acceptChildren(this);
      }
    });

    return aliases;
  }

  /**
   * The computed flag is cached on the file and invalidated whenever that file changes.
   */
  public static boolean isStrictTypes(@NotNull PhpFile file) {
    return CachedValuesManager.getCachedValue(file, () -> CachedValueProvider.Result.create(isStrictTypesInner(file), file));
  }

  /**
   * Finds the element that PhpPsiUtil.getNextSibling selects after the opening tag with a
   * not-Statement condition, expecting a declare there. A file whose first child has no first
   * child is not strict.
   */
  private static boolean isStrictTypesInner(@NotNull PhpFile file) {
    final PsiElement phpOpeningTag = file.getFirstChild().getFirstChild();

    if (phpOpeningTag == null) {
      return false;
    }

    PsiElement declare = PhpPsiUtil.getNextSibling(phpOpeningTag, Conditions.not(Statement.INSTANCEOF));

    if (declare instanceof Declare) {
      final PhpExpression expression = getStrictTypeDirectiveValue((Declare)declare);

      // Only the exact text 1 enables strict types; 0 or any other expression gives false.
      return expression != null && "1".equals(expression.getText());
    }

    return false;
  }

  /**
   * Returns the first expression inside the strict_types directive, or null when the declare has
   * no such directive.
   */
  @Nullable
  public static PhpExpression getStrictTypeDirectiveValue(Declare declare) {
    final PsiElement directive = DeclareImpl.getStrictTypesDirective(declare);

    if (directive == null) {
      return null;
    }

    return (PhpExpression)PhpPsiUtil.getChildByCondition(directive, PhpExpression.INSTANCEOF);
  }

  /**
   * True when the argument is preceded, skipping whitespace, by the ... spread operator, as in
   * f(...$args).
   */
  public static boolean isUnpackedArgument(@NotNull PsiElement parameter) {
    return PhpPsiUtil.isOfType(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(parameter, true), PhpTokenTypes.opVARIADIC);
  }

  /**
   * Method calls never count. Otherwise the reference is matched by its bare name made into a
   * lowercase FQN, when PhpReferenceImpl.allowGlobal permits a global fallback, or by its own
   * lowercase FQN. An unqualified namespaced call can therefore still match the global entry.
   */
  public static boolean isStdPureFunction(@NotNull FunctionReference reference, boolean allowGlobalScope) {
    if (reference instanceof MethodReference) return false;

    final Set<String> functions = allowGlobalScope ? STD_ALL_PURE_FUNCTIONS : STD_PURE_FUNCTIONS;

    return PhpReferenceImpl.allowGlobal(reference) && functions.contains(StringUtil.toLowerCase(PhpLangUtil.toFQN(reference.getName()))) ||
           functions.contains(StringUtil.toLowerCase(reference.getFQN()));
  }

  /**
   * True when the class of the new expression has a lowercase FQN listed in STD_PURE_CONSTRUCTORS;
   * a missing expression or class reference gives false.
   */
  public static boolean isStdPureConstructor(@Nullable NewExpression expression) {
    ClassReference reference = expression != null ? expression.getClassReference() : null;
    if (reference == null) return false;

    String fqn = reference.getFQN();
    return fqn != null && STD_PURE_CONSTRUCTORS.contains(StringUtil.toLowerCase(fqn));
  }

  /**
   * Decides whether an argument is passed by reference, trying cheaper sources first. For a call:
   * locally resolved closures or $this methods, then the library table for the current language
   * level, then, if global is true and the name index allows it, full resolution. For a new
   * expression only full resolution of the constructor is used, again only when global is true.
   */
  public static boolean isPassByRefParameter(@NotNull PsiElement parameter, boolean global) {
    final PsiElement parameterList = parameter.getParent();
    if (!(parameterList instanceof ParameterList)) return false;

    PsiElement parent = parameterList.getParent();
    if (parent instanceof FunctionReference) {
      // The zero-based position of the argument among the call's arguments.
      int p = getParameterIndex(parameter);
      Stream<Function> localResolvedFunctions = localResolveFunctions((FunctionReference)parent);
      if (localResolvedFunctions.anyMatch(e -> isPassByRef(e, parameter))) return true;

      FunctionReference functionReference = (FunctionReference)parent;
      // A call through a variable has no name; once local closure resolution has not matched,
      // nothing more can be looked up.
      if (StringUtil.isEmpty(functionReference.getName())) {
        return false;
      }
      else {
        String fqn = functionReference.getFQN();
        String name = fqn != null ? PhpLangUtil.toShortName(fqn) : null;
        if (StringUtil.isEmpty(name)) return false;

        // the table is sorted by name, so the scan stops past the name
        for (Object[] sig : STD_LIB_FUN_WITH_REF_ARGS) {
          // compareTo is case-sensitive, so the name must match the table spelling exactly.
          int c = ((String)sig[0]).compareTo(name);
          if (c > 0) break;

          if (c == 0) {
            PhpLanguageLevel current = PhpLanguageLevel.current(functionReference.getProject());
            PhpLanguageLevel[] values = PhpLanguageLevel.values();
            Map<PhpLanguageLevel, IntSet> map = (Map<PhpLanguageLevel, IntSet>)sig[1];
            // Walks language levels from the newest downward and picks the newest level that is
            // not above the project level and has an entry. values() is in declaration order,
            // which compareTo follows.
            for (int i = values.length - 1; i >= 0; i--) {
              if (values[i].compareTo(current) <= 0) {
                IntSet set = map.get(values[i]);
                if (set != null) {
                  if (set.contains(p)) return true;
                  // The first level with an entry decides, even when the position is not in its
                  // set. Example: getopt at a level below PHP710 hits the empty set and stops with
                  // no by-reference argument, while at PHP710 or later position 2 is by reference.
                  break;
                }
              }
            }
          }
        }

        // The index check avoids multiResolve for names with no declarations that take reference
        // parameters; the index check runs only for a valid argument index.
        if (p >= 0 && global && mayHaveRefParams(functionReference, name)) {
          ResolveResult[] results = functionReference.multiResolve(false);
          for (ResolveResult result : results) {
            PsiElement function = result.getElement();
            if (function instanceof Function && isPassByRef((Function)function, parameter)) {
              return true;
            }
          }
        }
      }
    }
    else if (parent instanceof NewExpression) {
      int p = getParameterIndex(parameter);
      if (p >= 0 && global) {
        ClassReference reference = ((NewExpression)parent).getClassReference();
        if (reference != null) {
          ResolveResult[] results = reference.multiResolve(false);
          for (ResolveResult result : results) {
            PsiElement resolved = result.getElement();
            // The class reference may resolve to a constructor method directly or to a class whose
            // constructor is then looked up; anything else is ignored.
            Method method = resolved instanceof Method ? (Method)resolved : resolved instanceof PhpClass ? ((PhpClass)resolved).getConstructor() : null;
            if (method != null && isPassByRef(method, parameter)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Resolves only what is visible without a global search: closures assigned to the variable used
   * as the callee, or methods called on $this. Every other call yields an empty stream.
   */
  public static Stream<Function> localResolveFunctions(@NotNull FunctionReference functionReference) {
    if (StringUtil.isEmpty(functionReference.getName())) {
      PhpPsiElement nameIdentifier = functionReference.getFirstPsiChild();
      if (nameIdentifier instanceof Variable) {
        final Set<PhpNamedElement> localClosures = new HashSet<>();
        FunctionReferenceImpl.addAssignedClosures((Variable)nameIdentifier, localClosures);
        return StreamEx.of(localClosures).select(Function.class);
      }
    }
    else if (functionReference instanceof MethodReferenceImpl && PhpLangUtil.isThisReference(((MethodReference)functionReference).getClassReference())) {
      // resolveThisReference can return null, which leaves the empty stream below.
      final Set<? extends PhpNamedElement> localMethods = MemberReferenceImpl.resolveThisReference((MethodReferenceImpl)functionReference);
      if (localMethods != null) {
        return StreamEx.of(localMethods).select(Function.class);
      }
    }
    return Stream.empty();
  }

  /**
   * Answers from name indexes whether any function or method with this name may declare reference
   * parameters. A method call whose receiver type includes a class with trait uses returns true at
   * once without consulting the index.
   */
  private static boolean mayHaveRefParams(@NotNull FunctionReference functionReference, String name) {
    GlobalSearchScope scope = PhpIndex.getInstance(functionReference.getProject()).getSearchScope();
    List<Boolean> candidates;
    if (functionReference instanceof MethodReference) {
      if (classHasTraitUseRules((MethodReference)functionReference)) return true;
      candidates = FileBasedIndex.getInstance().getValues(PhpMethodNameIndex.KEY, name, scope);
    }
    else {
      candidates = FileBasedIndex.getInstance().getValues(PhpFunctionNameIndex.KEY, name, scope);
    }
    // The index stores one Boolean per declaration under the name; a single true suffices.
    return candidates.stream().anyMatch(Boolean::booleanValue);
  }

  /**
   * Checks every class found for every FQN in the receiver's global type; a call without a
   * receiver expression gives false.
   */
  private static boolean classHasTraitUseRules(MethodReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return false;
    PhpIndex index = PhpIndex.getInstance(reference.getProject());
    return classReference.getGlobalType().getTypes().stream()
      .anyMatch(fqn -> index.getClassesByFQN(fqn).stream().anyMatch(PhpClass::hasTraitUses));
  }

  /**
   * Maps the argument's position to the declared parameter through
   * PhpParamsInspection.getMappedParam and reports that parameter's by-reference flag. An argument
   * outside a parameter list or with no mapped parameter gives false.
   */
  public static boolean isPassByRef(@NotNull Function function, PsiElement argument) {
    ParameterList parameterList = ObjectUtils.tryCast(argument.getParent(), ParameterList.class);
    if (parameterList == null) return false;
    Parameter parameter = PhpParamsInspection.getMappedParam(Arrays.asList(parameterList.getParameters()),
                                                             Arrays.asList(function.getParameters()),
                                                             getParameterIndex(argument));
    return parameter != null && parameter.isPassByRef();
  }

  /**
   * Returns the zero-based position within the argument list, or -1 when the element is not a
   * direct argument.
   */
  public static int getParameterIndex(@NotNull PsiElement parameter) {
    PsiElement parent = parameter.getParent();
    return parent instanceof ParameterList ? ArrayUtil.indexOf(((ParameterList)parent).getParameters(), parameter) : -1;
  }

  @NotNull
  public static PhpType getLocalType(@NotNull PhpReference phpReference) {
    // Uses the targets found by local resolution only.
    return getLocalType(phpReference, phpReference.resolveLocal());
  }

  @NotNull
  public static PhpType getLocalType(@NotNull PhpReference phpReference, Collection<? extends PhpNamedElement> targets) {
    final PhpType type = new PhpType();

    // With no resolved targets, the type is built from the reference's signature parts; otherwise
    // each target contributes its own type.
    if (targets.size() == 0) {
      for (String sig : phpReference.getSignatureParts()) {
        type.add(sig);
      }
    }
    else {
      for (PhpNamedElement target : targets) {
        type.add(target);
      }
    }

    return type;
  }

  /**
   * Kinds of name that can be imported, used to pick which declarations can conflict.
   */
  public enum ImportElementType {
    CLASS,
    NAMESPACE,
    FUNCTION,
    CONSTANT;

    @Nullable
    public static ImportElementType fromElement(@NotNull PsiElement element) {
      if (element instanceof PhpClass || element instanceof ClassReference) {
        return ImportElementType.CLASS;
      }
      if (element instanceof PhpNamespace || element instanceof PhpNamespaceReference) {
        return ImportElementType.NAMESPACE;
      }
      if (element instanceof Function || element instanceof FunctionReference) {
        return ImportElementType.FUNCTION;
      }
      if (element instanceof Constant || element instanceof ConstantReference) {
        return ImportElementType.CONSTANT;
      }

      return null;
    }
  }

  /**
   * ReferencesSearch parameters for alias lookups; the extra true argument is the base class's
   * ignoreAccessScope flag.
   */
  public static class PhpAliasSearchParameters extends ReferencesSearch.SearchParameters {

    public PhpAliasSearchParameters(@NotNull PsiElement elementToSearch, @NotNull SearchScope scope) {
      super(elementToSearch, scope, true);
    }
  }
}
