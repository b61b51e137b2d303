<?php
// Functions and constants of the standard library, as declarations for the index (bodies are empty).

const COUNT_NORMAL = 0;
const COUNT_RECURSIVE = 1;
const ARRAY_FILTER_USE_KEY = 2;
const ARRAY_FILTER_USE_BOTH = 1;
const SORT_REGULAR = 0;
const SORT_NUMERIC = 1;
const SORT_STRING = 2;
const STR_PAD_LEFT = 0;
const STR_PAD_RIGHT = 1;
const STR_PAD_BOTH = 2;
const ENT_QUOTES = 3;
const M_PI = 3.141592653589793;
const PHP_ROUND_HALF_UP = 1;

// strings

function strlen(string $string): int {}
function strtolower(string $string): string {}
function strtoupper(string $string): string {}
function ucfirst(string $string): string {}
function lcfirst(string $string): string {}
function ucwords(string $string, string $separators = " \t\r\n\f\v"): string {}
function trim(string $string, string $characters = " \n\r\t\v\0"): string {}
function ltrim(string $string, string $characters = " \n\r\t\v\0"): string {}
function rtrim(string $string, string $characters = " \n\r\t\v\0"): string {}
function str_repeat(string $string, int $times): string {}
function str_pad(string $string, int $length, string $pad_string = ' ', int $pad_type = STR_PAD_RIGHT): string {}
function str_replace(array|string $search, array|string $replace, string|array $subject, &$count = null): string|array {}
function str_contains(string $haystack, string $needle): bool {}
function str_starts_with(string $haystack, string $needle): bool {}
function str_ends_with(string $haystack, string $needle): bool {}
function str_split(string $string, int $length = 1): array {}
function strpos(string $haystack, string $needle, int $offset = 0): int|false {}
function strrpos(string $haystack, string $needle, int $offset = 0): int|false {}
function substr(string $string, int $offset, ?int $length = null): string {}
function strrev(string $string): string {}
function strcmp(string $string1, string $string2): int {}
function sprintf(string $format, mixed ...$values): string {}
function printf(string $format, mixed ...$values): int {}
function number_format(float $num, int $decimals = 0, ?string $decimal_separator = '.', ?string $thousands_separator = ','): string {}
function implode(array|string $separator, ?array $array = null): string {}
function explode(string $separator, string $string, int $limit = PHP_INT_MAX): array {}
function htmlspecialchars(string $string, int $flags = ENT_QUOTES, ?string $encoding = null, bool $double_encode = true): string {}
function nl2br(string $string, bool $use_xhtml = true): string {}
function md5(string $string, bool $binary = false): string {}

// arrays

function count(Countable|array $value, int $mode = COUNT_NORMAL): int {}
function array_keys(array $array, mixed $filter_value = null, bool $strict = false): array {}
function array_values(array $array): array {}
function array_merge(array ...$arrays): array {}
function array_map(?callable $callback, array $array, array ...$arrays): array {}
function array_filter(array $array, ?callable $callback = null, int $mode = 0): array {}
function array_reduce(array $array, callable $callback, mixed $initial = null): mixed {}
function array_sum(array $array): int|float {}
function array_key_exists($key, array $array): bool {}
function array_search(mixed $needle, array $haystack, bool $strict = false): int|string|false {}
function array_slice(array $array, int $offset, ?int $length = null, bool $preserve_keys = false): array {}
function array_reverse(array $array, bool $preserve_keys = false): array {}
function array_unique(array $array, int $flags = SORT_STRING): array {}
function array_combine(array $keys, array $values): array {}
function array_flip(array $array): array {}
function array_push(array &$array, mixed ...$values): int {}
function array_pop(array &$array): mixed {}
function array_shift(array &$array): mixed {}
function array_unshift(array &$array, mixed ...$values): int {}
function array_key_first(array $array): int|string|null {}
function array_key_last(array $array): int|string|null {}
function in_array(mixed $needle, array $haystack, bool $strict = false): bool {}
function range($start, $end, int|float $step = 1): array {}
function sort(array &$array, int $flags = SORT_REGULAR): bool {}
function rsort(array &$array, int $flags = SORT_REGULAR): bool {}
function usort(array &$array, callable $callback): bool {}
function ksort(array &$array, int $flags = SORT_REGULAR): bool {}
function iterator_to_array(Traversable|array $iterator, bool $preserve_keys = true): array {}
function iterator_count(Traversable|array $iterator): int {}

// values and types

function is_int(mixed $value): bool {}
function is_float(mixed $value): bool {}
function is_string(mixed $value): bool {}
function is_bool(mixed $value): bool {}
function is_array(mixed $value): bool {}
function is_object(mixed $value): bool {}
function is_null(mixed $value): bool {}
function is_numeric(mixed $value): bool {}
function is_callable(mixed $value, bool $syntax_only = false, &$callable_name = null): bool {}
function intval(mixed $value, int $base = 10): int {}
function floatval(mixed $value): float {}
function strval(mixed $value): string {}
function boolval(mixed $value): bool {}
function gettype(mixed $value): string {}
function get_class(object $object): string {}
function var_dump(mixed $value, mixed ...$values): void {}
function var_export(mixed $value, bool $return = false): ?string {}
function print_r(mixed $value, bool $return = false): string|bool {}
function serialize(mixed $value): string {}
function unserialize(string $data, array $options = []): mixed {}

// numbers

function abs(int|float $num): int|float {}
function max(mixed $value, mixed ...$values): mixed {}
function min(mixed $value, mixed ...$values): mixed {}
function round(int|float $num, int $precision = 0, int $mode = PHP_ROUND_HALF_UP): float {}
function floor(int|float $num): float {}
function ceil(int|float $num): float {}
function sqrt(float $num): float {}
function pow(mixed $num, mixed $exponent): int|float|object {}
function intdiv(int $num1, int $num2): int {}
function random_int(int $min, int $max): int {}
function mt_rand(int $min = 0, int $max = PHP_INT_MAX): int {}

// functions, classes and the run

function call_user_func(callable $callback, mixed ...$args): mixed {}
function call_user_func_array(callable $callback, array $args): mixed {}
function func_get_args(): array {}
function function_exists(string $function): bool {}
function class_exists(string $class, bool $autoload = true): bool {}
function method_exists($object_or_class, string $method): bool {}
function property_exists($object_or_class, string $property): bool {}
function define(string $constant_name, mixed $value, bool $case_insensitive = false): bool {}
function defined(string $constant_name): bool {}
function spl_autoload_register(?callable $callback = null, bool $throw = true, bool $prepend = false): bool {}
function trigger_error(string $message, int $error_level = E_USER_NOTICE): bool {}
function error_log(string $message, int $message_type = 0, ?string $destination = null, ?string $additional_headers = null): bool {}
function error_reporting(?int $error_level = null): int {}
function set_error_handler(?callable $callback, int $error_levels = E_ALL) {}
function usleep(int $microseconds): void {}
function sleep(int $seconds): int {}
function time(): int {}
function microtime(bool $as_float = false): string|float {}
function date(string $format, ?int $timestamp = null): string {}

// files

function file_get_contents(string $filename, bool $use_include_path = false, $context = null, int $offset = 0, ?int $length = null): string|false {}
function file_put_contents(string $filename, mixed $data, int $flags = 0, $context = null): int|false {}
function file_exists(string $filename): bool {}
function is_file(string $filename): bool {}
function is_dir(string $filename): bool {}
function unlink(string $filename, $context = null): bool {}
function mkdir(string $directory, int $permissions = 0777, bool $recursive = false, $context = null): bool {}
function dirname(string $path, int $levels = 1): string {}
function basename(string $path, string $suffix = ''): string {}
function fopen(string $filename, string $mode, bool $use_include_path = false, $context = null) {}
function fclose($stream): bool {}
function fwrite($stream, string $data, ?int $length = null): int|false {}
function fgets($stream, ?int $length = null): string|false {}
