#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the libraries' aars, puts their classes where
# the compilers find them, and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
base=$1
target=$base/target
rm -rf "$target/aar" "$target/lib-classes"
mkdir -p "$target/aar" "$target/lib-classes" "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/lib-classes"
  if [ -d "$dir/res" ]; then
    # aapt 10 rejects <id name="x"/> in values.xml
    find "$dir/res" -name 'values*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# javac and the tests read the library classes from target/classes; kotlinc from lib-classes
cp -r "$target/lib-classes/." "$target/classes/"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.velredor.app
PROPS
