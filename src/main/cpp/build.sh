#!/bin/sh
# Builds OUTDIR/libtreeLibrary.so (the JNI library TreeControllerClass loads) with the machine's g++.
# JNI headers come from the JDK that holds javac.
set -e
[ $# -eq 1 ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
[ -f "$JAVA_HOME/include/jni.h" ] || { echo "no jni.h under $JAVA_HOME/include" >&2; exit 1; }
mkdir -p "$1"
exec g++ -std=c++11 -O2 -fPIC -shared -fvisibility=hidden -Wall \
  -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  "$(dirname "$0")/treeLibrary.cpp" -o "$1/libtreeLibrary.so"
