#!/bin/bash
# Compiles the app's resources with Debian's aapt, together with those of each unpacked AAR
# (copied to target/aar by maven-dependency-plugin), and puts each AAR's classes where javac and the
# tests see them. The app keeps its own R.java; aapt's copy of it is dropped, and
# res/values/public.xml pins every app resource to the id that R.java gives it.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p target/classes "$out" target/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for file in target/aar/*.aar; do
  aar=${file%.aar}
  unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" --extra-packages "$extra" \
  -F target/facehub.ap_
rm -f "$out/com/vellania/facehub/R.java"
# Robolectric finds the manifest, resources and the compiled resource table through this file
here=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/target/facehub.ap_
PROPS
