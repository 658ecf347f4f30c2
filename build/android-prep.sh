#!/usr/bin/env bash
# Puts the support-library AARs on the build and makes the R classes and the resource apk with aapt.
# Run by Maven (generate-sources) after dependency:copy-dependencies has copied the AARs to target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p src/main/assets
if [ -f build/fonts.sh ]; then bash build/fonts.sh; fi
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/generated-sources/r"
res_args=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/aar-res/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
    dest=$t/classes
    case "$name" in androidx.test.*) dest=$t/test-classes ;; esac
    if [ -f "$out/classes.jar" ]; then (cd "$dest" && unzip -q -o "$out/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ]); fi
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_args+=(-S "$out/res"); fi
done
packages=com.welvavex.ag:com.welvavex.dealer:com.welvavex.projectcore
packages=$packages:android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets --extra-packages "$packages" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.welvavex.ag.nabu
PROPS
