#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the classes of the AARs (Robolectric's own
# into aar-test-classes, which Surefire adds to the tests' class path) and has Debian's aapt make
# R and the resource package that Robolectric loads.
set -euo pipefail
framework="$1"
target=target
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$target/aar-x/$name"
    case "$name" in
        monitor|espresso-idling-resource) out="$target/aar-test-classes" ;;
        *) out="$target/classes" ;;
    esac
    if [ -f "$target/aar-x/$name/classes.jar" ]; then
        unzip -q -o "$target/aar-x/$name/classes.jar" -d "$out"
    fi
done
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res \
    -S "$target/aar-x/appcompat-v7/res" \
    -S "$target/aar-x/facebook-android-sdk/res" \
    -A src/main/assets \
    -I "$framework" \
    --extra-packages android.support.v7.appcompat:com.facebook \
    -F "$target/subtraction.ap_"
# The first commit holds its own com.drasanex.subtraction.Manifest
find "$target/generated-sources/r" -name Manifest.java -delete
