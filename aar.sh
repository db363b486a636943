#!/bin/bash
# Run by exec-maven-plugin (generate-sources) from the project dir; $1 = ${project.build.directory}.
# maven-dependency-plugin has copied the AARs to $1/aar/<scope>/. For each: explode it, unzip its
# classes.jar (+ libs/*.jar) into $1/classes (or $1/test-classes for test scope) so javac and
# Robolectric see them, and collect its res/ dir and, if its code uses its own R, its package.
# Then aapt compiles app res + AAR res into R.java files and $1/resources.ap_, and we write the
# com/android/tools/test_config.properties that makes Robolectric load that resource APK.
set -eu
T=$1 FW=/usr/share/android-framework-res/framework-res.apk
{ command -v aapt && command -v unzip && [ -f $FW ]; } >/dev/null ||
  { echo "aar.sh: needs apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
pkgof() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
shopt -s nullglob
res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  out=$T/classes; if [[ $aar == */aar/test/* ]]; then out=$T/test-classes; fi
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$out"; done
  if [[ $out == */test-classes ]]; then continue; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkg=$(pkgof "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" | grep -aqF "${pkg//.//}/R\$"; then pkgs+=("$pkg"); fi
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$(pkgof src/main/AndroidManifest.xml)
PROPS
