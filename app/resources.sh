#!/usr/bin/env bash
# Puts the test-only AARs' classes on the test class path and makes R.java and the resource apk with aapt
# (the AARs' resources come unpacked from the aars module).
# $1 project root, $2 target dir, $3 framework-res.apk
set -eu
root=$1 target=$2 framework=$3
mkdir -p "$target/test-classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"
for aar in "$target"/aar/*.aar; do
  dir=$target/aar-x/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/test-classes"; fi
done
res_args=() packages=()
for dir in "$root"/aars/target/aar-x/*; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/app-resources.ap_"
# the app's own Manifest.java (src/main/java) holds the permission name already
rm -f "$target/generated-sources/r/com/dralevo/robot/Manifest.java"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app-resources.ap_
android_custom_package=com.dralevo.robot
PROPS
