#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $T/aar: their classes go into
# target/classes, their res (with two aapt2-only constructs rewritten for aapt v1) are
# compiled with the app's own res by Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
U=$T/aar-unpacked
mkdir -p "$U" "$T/classes" "$T/generated-sources/r"
res=(-S "$B/src/main/res")
assets=(-A "$B/src/main/assets")
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$U/$(basename "$aar" .aar)
  if [ ! -f "$d.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$T/classes"
    done
    if [ -d "$d/res" ]; then
      { grep -rlE '<id name=|name="android:lStar"' "$d/res" --include='*.xml' || true; } | xargs -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
    fi
    touch "$d.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    [ -f "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.taldano.scan$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
