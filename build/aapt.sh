#!/usr/bin/env bash
# Compiles the app's resources with the AARs' ones: writes R for the app and each library
# package that has resources, and the resource apk that Robolectric reads.
# usage: aapt.sh <project dir> <unpacked aar dir> <R source dir> <apk>
set -euo pipefail
root=$1 aars=$2 rdir=$3 apk=$4
args=() pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(resources)
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -A "$root/src/main/assets" \
  -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$apk" --extra-packages "$extra"
