#!/usr/bin/env bash
# Builds what the Android Gradle plugin would: unpacks the AAR libraries (listed in $1/aars.txt by
# maven-dependency-plugin) onto the classpath, compiles src/main/res with the libraries' res/ through
# Debian's aapt into one resource APK with an R.java per package, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
out=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_dirs=()
packages=()
if ! cmp -s "$out/aars.txt" "$out/aars.done"; then
    rm -rf "$out/aars"/*
    unpack=1
fi
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
    dir="$out/aars/$(basename "$aar" .aar)"
    if [ "${unpack:-0}" = 1 ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
cp "$out/aars.txt" "$out/aars.done"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_dirs[@]}" --extra-packages "$extra" \
    -m -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.lanvevan.tracker
PROPS
