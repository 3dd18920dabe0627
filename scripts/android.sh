#!/usr/bin/env bash
# Run by Maven (generate-sources) after it has copied the AARs to target/aars: unpacks their
# classes onto the class paths, has aapt make R and the resource apk from the manifest and the
# res folders, and tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=()
for scope in "$t"/aars/*; do
  out=$t/classes
  [ "$(basename "$scope")" = test ] && out=$t/test-classes
  for aar in "$scope"/*.aar; do
    dir=$t/aar/$(basename "$scope")/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  done
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alnevex
EOF
