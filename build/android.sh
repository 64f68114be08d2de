#!/usr/bin/env bash
# Unpacks the AARs and apklibs that Maven copied, runs aapt over the app's and their resources,
# and writes Robolectric's test_config.properties. Called by maven-antrun-plugin before compile.
set -euo pipefail
target=$1; frameworkres=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars; unpacked=$aars/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
  "$target/generated-sources/apklib" "$target/tmp"
resargs=(); packages=()

unpack() { # $1 archive, $2 classes dir (none: sources only); sets dir
  dir=$unpacked/$(basename "$1")
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ "$2" = none ] && break
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done"
  fi
}
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

for aar in "$aars"/main/*.aar; do
  unpack "$aar" "$target/classes"
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    resargs+=(-S "$dir/res"); packages+=("$(package_of "$dir/AndroidManifest.xml")")
  fi
done
for apklib in "$aars"/main/*.apklib; do
  unpack "$apklib" none # its libs/ hold an old support-v4 copy: the build has 28.0.0
  cp -r "$dir/src/." "$target/generated-sources/apklib/"
  resargs+=(-S "$dir/res"); packages+=("$(package_of "$dir/AndroidManifest.xml")")
done
# Android 15 gave LinearLayout a protected hasDividerBeforeChildAt: the indicator's override must follow.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$target/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"
for aar in "$aars"/all/*.aar; do # test scope only: Robolectric's androidx.test AARs
  [ -e "$aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")  # and the app's chat package, whose files name com.raldefen.onlinefinance.im.R
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$frameworkres" \
  -S "$root/src/main/res" "${resargs[@]}" "${assets[@]}" \
  --extra-packages "$extra:com.raldefen.onlinefinance.im" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.raldefen.onlinefinance
PROPS
