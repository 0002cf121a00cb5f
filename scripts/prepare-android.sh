#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, makes R for the app and
# every library package and the binary resources (.ap_) with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/r
list() { tr ':' '\n' < "$1"; echo; }
compile_aars=$(list $T/aar-compile.txt | sed '/^$/d')
test_aars=$(list $T/aar-test.txt | sed '/^$/d' | grep -vxF -f <(echo "$compile_aars") || true)

extract() { # aar, classes destination
  local key dir
  key=$(echo "$1" | sed 's|[/.]|_|g'); dir=$T/aars/$key
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$dir/.done"
  fi
  echo "$dir"
}

res_args=(); packages=()
for aar in $compile_aars; do
  dir=$(extract "$aar" $T/classes)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $test_aars; do extract "$aar" $T/test-classes >/dev/null; done

gen=$(mktemp -d)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $gen -F $gen/resources.ap_
mv -f $gen/resources.ap_ $T/resources.ap_
(cd $gen && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname $T/generated-sources/r/$f)"
  cmp -s "$gen/$f" "$T/generated-sources/r/$f" || cp "$gen/$f" "$T/generated-sources/r/$f"
done
rm -rf "$gen"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=biz.bravirel.hazir
PROPS
