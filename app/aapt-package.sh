#!/usr/bin/env bash
# Usage: aapt-package.sh <AndroidManifest.xml> <app res dir> <unpacked-aar dir> <framework-res.apk> <R.java out dir> <resource apk out> [extra R packages...]
# Generates R.java for the app package + every AAR package (+ extra packages) and the binary resource apk
# that Robolectric loads (android_resource_apk), in ONE aapt call so the ids match.
set -euo pipefail
manifest=$1; res=$2; aars=$3; fw=$4; gen=$5; apk=$6; shift 6
extra=("$@")
args=(-S "$res")                      # first -S wins on conflicts -> app res first
while read -r n pkg; do
  if [ -d "$aars/$n/res" ] && [ -n "$(ls -A "$aars/$n/res")" ]; then args+=(-S "$aars/$n/res"); fi
  if [ -n "$pkg" ]; then extra+=("$pkg"); fi
done < "$aars/packages.txt"
assets="$(dirname "$res")/assets"      # src/main/assets, packed when present
if [ -d "$assets" ]; then args+=(-A "$assets"); fi
rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")"

aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$fw" "${args[@]}" \
  -J "$gen" -F "$apk" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
