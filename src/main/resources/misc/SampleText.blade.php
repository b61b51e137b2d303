{{-- Blade comment --}}
<html>
<body>
@section('sidebar')
    <p>Hello, {{ $name }}. You have {!! $count !!} new messages.</p>
    @if ($count > 0)
        @include('messages.list', ['items' => $items])
    @endif
@endsection
@verbatim
    {{ this stays as text }}
@endverbatim
@php
    $total = count($items);
@endphp
</body>
</html>
