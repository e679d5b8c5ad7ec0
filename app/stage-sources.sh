#!/usr/bin/env bash
# Usage: stage-sources.sh <src root> <staging dir> <dir of list files> [extra list files, ':'-separated]
# Each list (every *.txt in the list dir, one per part, plus the extra ones) holds paths relative to
# <src root>, one per line ('#' comments allowed): a file (Foo.java / Foo.kt) or a directory (everything
# below it). Each listed source is symlinked into <staging dir>, which the pom uses as <sourceDirectory>,
# so kotlinc and javac both see only the listed files.
set -euo pipefail
root=$(cd "$1" && pwd); stage=$2; lists=$3; extra=${4:-}
rm -rf "$stage"; mkdir -p "$stage"; stage=$(cd "$stage" && pwd)
n=0
IFS=: read -r -a extras <<< "$extra"
for list in "$lists"/*.txt "${extras[@]}"; do
  [ -f "$list" ] || continue
  while IFS= read -r line || [ -n "$line" ]; do
    line=${line%%#*}; line=$(echo "$line" | xargs)
    [ -z "$line" ] && continue
    if [ -d "$root/$line" ]; then
      files=$(cd "$root" && find "$line" -type f \( -name '*.java' -o -name '*.kt' \))
    elif [ -f "$root/$line" ]; then
      files=$line
    else
      echo "stage-sources: listed in $list but missing: $line" >&2; exit 1
    fi
    for f in $files; do
      mkdir -p "$stage/$(dirname "$f")"
      ln -sfn "$root/$f" "$stage/$f"; n=$((n+1))
    done
  done < "$list"
done
echo "stage-sources: $n files staged into $stage"
