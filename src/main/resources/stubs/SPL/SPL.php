<?php
// The exceptions and the array iterator of the standard PHP library, as declarations for the index (bodies are empty).

class LogicException extends Exception {}
class BadFunctionCallException extends LogicException {}
class BadMethodCallException extends BadFunctionCallException {}
class DomainException extends LogicException {}
class InvalidArgumentException extends LogicException {}
class LengthException extends LogicException {}
class OutOfRangeException extends LogicException {}
class RuntimeException extends Exception {}
class OutOfBoundsException extends RuntimeException {}
class OverflowException extends RuntimeException {}
class RangeException extends RuntimeException {}
class UnderflowException extends RuntimeException {}
class UnexpectedValueException extends RuntimeException {}

/** Walks over the entries of an array or the properties of an object. */
class ArrayIterator implements Iterator, ArrayAccess, Countable
{
    public function __construct(array|object $array = [], int $flags = 0) {}
    public function current(): mixed {}
    public function next(): void {}
    public function key(): string|int|null {}
    public function valid(): bool {}
    public function rewind(): void {}
    public function offsetExists(mixed $key): bool {}
    public function offsetGet(mixed $key): mixed {}
    public function offsetSet(mixed $key, mixed $value): void {}
    public function offsetUnset(mixed $key): void {}
    public function count(): int {}
    public function getArrayCopy(): array {}
}
