#!/usr/bin/env bash
# Runs aapt over the app's resources and those of every unpacked AAR: it writes R (target/generated-sources/r),
# the resource file and the config that Robolectric reads; then builds the native stand-in with gcc.
set -e
target=$1; framework=$2
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/test-classes/com/android/tools" "$target/native"
args=(-S src/main/res); pkgs=()
for d in "$target"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  --extra-packages "$extra" -I "$framework" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.altatro.tiku
PROPS
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -pthread \
  -o "$target/native/lib_jni_dict.so" stubs/native/jni_dict.c
