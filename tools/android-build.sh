#!/usr/bin/env bash
# Android build step that Maven cannot do itself (run by pom.xml in generate-sources):
# unpacks the AARs that Maven copied to target/aar-files, puts their classes.jar on the class path
# (<build dir>/classes; the test-only androidx.test ones in <build dir>/test-classes), and runs Debian's aapt over
# src/main/res and the AARs' res/ to write R.java (app and libraries) and the resources APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt
RES=() PKGS=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do   # exit 11: an empty jar
    [ ! -f "$j" ] || unzip -qq -o "$j" -d $out || [ $? -eq 11 ]
  done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/aapt --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
