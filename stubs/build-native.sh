#!/bin/bash
# Builds the C stand-ins under stubs/native/ into the folder given (target/native).
# dfNative and dfLic are also written under the literal names the 64-bit bindings ask for.
set -e
out="$1"; src="$(dirname "$0")/native"
mkdir -p "$out"
for c in "$src"/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -Wall -o "$out/lib$name.so" "$c" -Wl,--no-as-needed -lc
done
for lib in dfNative dfLic; do
  [ -e "$out/lib$lib.so" ] && cp "$out/lib$lib.so" "$out/libx64\\$lib.so"
done
exit 0
