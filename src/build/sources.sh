#!/usr/bin/env bash
# Copies the app's sources (src/main/java and the stand-ins in stubs/java) to one build folder, less the
# files listed in src/build/excluded.txt (paths under src/main/java that don't compile yet; # comments),
# and writes the flavour built into the copy of BuildConfig.FLAVOR.
# usage: sources.sh <basedir> <out dir> <flavour>
set -euo pipefail
base=$1; out=$2; flavor=$3
rm -rf "$out"; mkdir -p "$out"
cp -r "$base/src/main/java/." "$out/"
[ -d "$base/stubs/java" ] && cp -r "$base/stubs/java/." "$out/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$base/src/build/excluded.txt" | { grep -v "^$" || true; } | while read -r f; do
  rm -f "$out/$f"
done
sed -i "s/FLAVOR = \"[^\"]*\"/FLAVOR = \"$flavor\"/" "$out/com/rennonor/SchoolDiary/BuildConfig.java"
