#!/usr/bin/env bash
# Source step of the Maven build (phase generate-sources): copies src/main/java and the
# stand-ins of stubs/java into <build dir>/src-main, less the paths listed in the exclusion file
# (one path prefix a line, relative to src/main/java; '#' starts a comment). The compilers read
# that copy. The project's own list, scripts/excluded.txt, is empty once the whole tree builds.
#
# Usage: sources.sh <project basedir> <build directory> [exclusion file]
set -euo pipefail
basedir=$1
target=$2
excludes=${3:-$basedir/scripts/excluded.txt}
out=$target/src-main
rm -rf "$out"
mkdir -p "$out"
cp -r "$basedir/src/main/java/." "$basedir/stubs/java/." "$out/"
if [ -f "$excludes" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$excludes" | while IFS= read -r path; do
    if [ -n "$path" ]; then rm -rf "${out:?}/$path"; fi
  done
fi
echo "sources: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) files"
