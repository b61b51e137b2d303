<?php
// The JSON functions, as declarations for the index (bodies are empty).

const JSON_PRETTY_PRINT = 128;
const JSON_UNESCAPED_SLASHES = 64;
const JSON_UNESCAPED_UNICODE = 256;
const JSON_THROW_ON_ERROR = 4194304;

function json_encode(mixed $value, int $flags = 0, int $depth = 512): string|false {}
function json_decode(string $json, ?bool $associative = null, int $depth = 512, int $flags = 0): mixed {}

class JsonException extends Exception {}
