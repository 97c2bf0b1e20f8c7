#!/bin/sh
# Builds the native stand-in stubs/native/secure_portal.c into <out>/libsecure_portal.so, the
# library com.garvira.sportal.jni.LibSecurePortal loads; run it with java.library.path=<out>.
# Usage: build/native.sh <out-dir>   (needs gcc and a JDK)
set -e
out="${1:?usage: $0 <out-dir>}"
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libsecure_portal.so" "$(dirname "$0")/../stubs/native/secure_portal.c" -lpthread
