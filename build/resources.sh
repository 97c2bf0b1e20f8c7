#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, and has Debian's aapt make R and the resource package
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-unpacked"
res=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$t/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  fi
  dest="$t/classes"
  case "$name" in androidx.test.*) dest="$t/test-aar-classes"; mkdir -p "$dest";; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$dest" && unzip -qqo "$jar" -x 'META-INF/*' 2>/dev/null) || [ $? -eq 11 ]; fi
  done
  case "$name" in androidx.test.*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
packages+=(com.dalsabex.mcrsdk.test)
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/hezz2.ap_"
# Robolectric instantiates manifest receivers before Application.onCreate, which Android never does:
# its manifest leaves them out and the tests' Host registers them as Android delivers them.
sed '/<receiver/,/<\/receiver>/d' "$base/src/main/AndroidManifest.xml" > "$t/test-manifest.xml"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/hezz2.ap_
android_merged_manifest=$t/test-manifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.zenritro.hezz2
PROPS
