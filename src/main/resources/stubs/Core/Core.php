<?php
// The language's own interfaces, classes and constants, as declarations for the index (bodies are empty).

const PHP_EOL = "\n";
const PHP_VERSION = '8.1.0';
const PHP_OS = 'Linux';
const PHP_OS_FAMILY = 'Linux';
const PHP_INT_MAX = 9223372036854775807;
const PHP_INT_MIN = -9223372036854775807 - 1;
const PHP_INT_SIZE = 8;
const PHP_FLOAT_EPSILON = 2.220446049250313E-16;
const DIRECTORY_SEPARATOR = '/';
const E_ERROR = 1;
const E_WARNING = 2;
const E_NOTICE = 8;
const E_USER_ERROR = 256;
const E_USER_WARNING = 512;
const E_USER_NOTICE = 1024;
const E_DEPRECATED = 8192;
const E_USER_DEPRECATED = 16384;
const E_ALL = 32767;

/** What "throw" accepts: Exception and Error. */
interface Throwable extends Stringable
{
    public function getMessage(): string;
    public function getCode();
    public function getFile(): string;
    public function getLine(): int;
    public function getTrace(): array;
    public function getTraceAsString(): string;
    public function getPrevious(): ?Throwable;
}

/** A class with __toString. */
interface Stringable
{
    public function __toString(): string;
}

/** What foreach walks over, besides arrays. */
interface Traversable {}

interface Iterator extends Traversable
{
    public function current(): mixed;
    public function next(): void;
    public function key(): mixed;
    public function valid(): bool;
    public function rewind(): void;
}

interface IteratorAggregate extends Traversable
{
    public function getIterator(): Traversable;
}

/** Objects used with the [] operator. */
interface ArrayAccess
{
    public function offsetExists(mixed $offset): bool;
    public function offsetGet(mixed $offset): mixed;
    public function offsetSet(mixed $offset, mixed $value): void;
    public function offsetUnset(mixed $offset): void;
}

/** Objects that count() counts. */
interface Countable
{
    public function count(): int;
}

/** Objects that json_encode() turns into the value this returns. */
interface JsonSerializable
{
    public function jsonSerialize(): mixed;
}

interface UnitEnum
{
    public readonly string $name;
    public static function cases(): array;
}

interface BackedEnum extends UnitEnum
{
    public readonly int|string $value;
    public static function from(int|string $value): static;
    public static function tryFrom(int|string $value): ?static;
}

/** What an enum backed by int implements here (the language has no such interface). */
interface IntBackedEnum extends BackedEnum
{
    public readonly int $value;
    public static function from(int $value): static;
    public static function tryFrom(int $value): ?static;
}

/** What an enum backed by string implements here (the language has no such interface). */
interface StringBackedEnum extends BackedEnum
{
    public readonly string $value;
    public static function from(string $value): static;
    public static function tryFrom(string $value): ?static;
}

/** The base of the exceptions that code throws. */
class Exception implements Throwable
{
    protected $message = '';
    protected $code = 0;
    protected string $file = '';
    protected int $line = 0;

    public function __construct(string $message = '', int $code = 0, ?Throwable $previous = null) {}
    final public function getMessage(): string {}
    final public function getCode() {}
    final public function getFile(): string {}
    final public function getLine(): int {}
    final public function getTrace(): array {}
    final public function getTraceAsString(): string {}
    final public function getPrevious(): ?Throwable {}
    public function __toString(): string {}
}

class ErrorException extends Exception
{
    public function __construct(string $message = '', int $code = 0, int $severity = E_ERROR, ?string $filename = null,
                                ?int $line = null, ?Throwable $previous = null) {}
    final public function getSeverity(): int {}
}

/** The base of the errors that the engine throws. */
class Error implements Throwable
{
    protected $message = '';
    protected $code = 0;
    protected string $file = '';
    protected int $line = 0;

    public function __construct(string $message = '', int $code = 0, ?Throwable $previous = null) {}
    final public function getMessage(): string {}
    final public function getCode() {}
    final public function getFile(): string {}
    final public function getLine(): int {}
    final public function getTrace(): array {}
    final public function getTraceAsString(): string {}
    final public function getPrevious(): ?Throwable {}
    public function __toString(): string {}
}

class TypeError extends Error {}
class ValueError extends Error {}
class ArithmeticError extends Error {}
class DivisionByZeroError extends ArithmeticError {}
class ArgumentCountError extends TypeError {}

/** An anonymous function or arrow function. */
final class Closure
{
    public static function fromCallable(callable $callback): Closure {}
    public function bindTo(?object $newThis, object|string|null $newScope = 'static'): ?Closure {}
    public function call(object $newThis, mixed ...$args): mixed {}
}

/** What a function with yield returns. */
final class Generator implements Iterator
{
    public function current(): mixed {}
    public function next(): void {}
    public function key(): mixed {}
    public function valid(): bool {}
    public function rewind(): void {}
    public function send(mixed $value): mixed {}
    public function getReturn(): mixed {}
}

/** A plain object with dynamic properties. */
class stdClass {}

/** Marks a class as an attribute. */
final class Attribute
{
    const TARGET_CLASS = 1;
    const TARGET_FUNCTION = 2;
    const TARGET_METHOD = 4;
    const TARGET_PROPERTY = 8;
    const TARGET_CLASS_CONSTANT = 16;
    const TARGET_PARAMETER = 32;
    const TARGET_ALL = 63;
    const IS_REPEATABLE = 64;

    public function __construct(int $flags = Attribute::TARGET_ALL) {}
}
