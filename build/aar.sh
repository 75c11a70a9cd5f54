#!/bin/bash
# Puts each AAR's classes on the class path (target/classes, or target/test-classes for test AARs)
# and makes R with Debian's aapt from the app's res and every AAR's res.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x
res=(-S src/main/res)
pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
    if [ "$1" != check ] && [ ! -e "$d.done" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d $out
      done
      touch "$d.done"
    fi
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p src/main/res
extra=$(IFS=:; echo "${pkgs[*]}")
aapt_r() {
  mkdir -p "$1"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages $extra} -J "$1" "${@:2}"
}
# "bash build/aar.sh check DIR": only checks the resources and writes R into DIR
if [ "$1" = check ]; then aapt_r "$2"; exit; fi
aapt_r $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brilelio.zhiyi
PROPS
