#!/usr/bin/env bash
# Source step of the Maven build (phase generate-sources): copies src/main/java and the
# stand-ins of stubs/java into <build dir>/src-main. The compilers read that copy.
#
# Usage: sources.sh <project basedir> <build directory>
set -euo pipefail
basedir=$1
target=$2
out=$target/src-main
rm -rf "$out"
mkdir -p "$out"
cp -r "$basedir/src/main/java/." "$basedir/stubs/java/." "$out/"
echo "sources: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) files"
