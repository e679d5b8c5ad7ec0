#!/usr/bin/env bash
# Usage: unpack-aars.sh <dir-with-*.aar> <aar-out-dir> <classes-out-dir> <dir-of-jars-to-jetify> <jetifier classpath>
# For each AAR: extract classes.jar, libs/, res/, AndroidManifest.xml, R.txt into <aar-out-dir>/<name>/,
# then explode classes.jar (+ libs/*.jar) into <classes-out-dir> so they are packaged into this module's jar.
# Writes <aar-out-dir>/packages.txt: "<name> <manifest package>" (for aapt --extra-packages).
set -euo pipefail
src=$(cd "$1" && pwd); out=$2; classes=$3; jetin=$4; jetcp=$5
rm -rf "$out"; mkdir -p "$out" "$classes"
out=$(cd "$out" && pwd); classes=$(cd "$classes" && pwd)
: > "$out/packages.txt"
for f in "$src"/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$out/$n"
  (cd "$out/$n" && unzip -qq -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' >/dev/null 2>&1 || true)
  for j in "$out/$n"/classes.jar "$out/$n"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$classes" >/dev/null
  done
  if [ -d "$out/$n/res" ]; then
    # aapt1 (Debian 10.0.0 + API-29 framework-res) compatibility fixes for AAPT2-era AAR resources:
    #  <id name="x"/>                  -> <item type="id" name="x"/>      ("Found tag id where item is expected")
    #  <attr format=".." name="android:x"/> -> <attr name="android:x"/>   ("Attribute "android:x" has already been defined")
    #  <dimen name="x">30%</dimen>     -> <item type="dimen" format="fraction">  ("Fraction types not allowed")
    find "$out/$n/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    #  forward "@id/x" (defined later by @+id in the same layout) -> "@+id/x"   ("No resource found ... '@id/..'")
    find "$out/$n/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    #  drop resource dirs qualified for API > 29 (they reference @android:color/system_* etc. unknown to API-29 framework-res)
    for d in "$out/$n/res"/*-v*; do
      [ -d "$d" ] || continue
      v=$(basename "$d" | grep -oE -- '-v[0-9]+' | tail -1 | tr -dc 0-9 || true)
      if [ -n "$v" ] && [ "$v" -gt 29 ]; then rm -rf "$d"; fi
    done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$n/AndroidManifest.xml" | head -1)
  echo "$n $pkg" >> "$out/packages.txt"
done
# Glide 3 and rxlifecycle-android-lifecycle name support-library classes: jetify them, then add them to the jar.
jet=$out/jetify; mkdir -p "$jet"
here=$(cd "$(dirname "$0")" && pwd)
for f in "$jetin"/*; do
  n=$(basename "$f"); n=${n%.*}
  if [ "${f##*.}" = aar ]; then (cd "$jet" && unzip -qq -o -p "$f" classes.jar > "$n-in.jar"); else cp "$f" "$jet/$n-in.jar"; fi
  java -cp "$jetcp" "$here/Jet.java" "$jet/$n-in.jar" "$jet/$n.jar"
  unzip -qq -o "$jet/$n.jar" -d "$classes" >/dev/null
done
# jar signatures/manifests of the merged jars are meaningless; keep META-INF/*.kotlin_module (Kotlin needs them
# to resolve top-level/extension functions of Kotlin AARs, e.g. core-ktx) and META-INF/services.
rm -f "$classes"/META-INF/MANIFEST.MF "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA
echo "unpacked $(ls "$src"/*.aar | wc -l) AARs into $out"
