#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars/<scope>/, puts their
# classes on the class paths, and runs aapt (Debian's aapt and android-framework-res) to make
# R.java for the app, com.torvatia.liveinapi and every AAR with resources, plus the resource
# table that Robolectric loads (target/resources.ap_, named in test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S "$base/src/main/res")
packages=com.torvatia.liveinapi
for aar in "$target"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        rc=0; [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" || rc=$?; }
        [ $rc -le 1 ] || [ $rc -eq 11 ]  # 11: an empty jar (support-v4 only gathers others)
    done
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.torvatia.android.liveinpsa
PROPS
