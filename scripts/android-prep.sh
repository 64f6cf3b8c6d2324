#!/bin/bash
# Build-time Android preparation, run by maven-antrun-plugin in generate-sources.
#   1. unpack every AAR copied by maven-dependency-plugin (target/aar-files/{main,test})
#      into its own folder target/aar/{main,test}/<repository layout>/
#   2. put each AAR's classes.jar (and libs/*.jar) on the class path by extracting it
#      into target/classes (main AARs) or target/test-classes (test-only AARs)
#   3. run Debian's aapt over src/main/res + every AAR's res/ -> R.java for the app and
#      for each library package, plus target/resources.ap_ (resources.arsc, binary
#      manifest, res/, assets/)
#   4. write com/android/tools/test_config.properties so Robolectric finds resources.ap_
# Usage: android-prep.sh <basedir> <builddir> <java.home>
set -euo pipefail
base=$1
out=$2
jar="$3/bin/jar"
framework=/usr/share/android-framework-res/framework-res.apk

res_args=()
pkgs=()
for scope in main test; do
  [ -d "$out/aar-files/$scope" ] || continue
  if [ "$scope" = main ]; then classes="$out/classes"; else classes="$out/test-classes"; fi
  mkdir -p "$classes"
  for aar in $(cd "$out/aar-files/$scope" && find . -name '*.aar' | sed 's|^\./||' | sort); do
    dir="$out/aar/$scope/${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$out/aar-files/$scope/$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$classes" && "$jar" xf "$j"); fi
    done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
      if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi

rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
set -x
aapt package -f -m \
  --auto-add-overlay \
  --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"
set +x

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=ir.syvavik.navyab
PROPS
