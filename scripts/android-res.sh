#!/usr/bin/env bash
# Builds what the Android tool chain would: unpacks the aar libraries (classes into target/classes,
# resources beside the app's), runs Debian's aapt to make R.java and the resource package, and tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r" "$T/aar-test-classes"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/aar-test-classes" \
    "$T/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2"
    fi
}
for aar in "$T"/aar/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt reads <item type="id" name="x"/> but not <id name="x"/>.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/aar-test/*.aar; do
    [ -e "$aar" ] && unpack "$aar" "$T/aar-test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" \
    --extra-packages "$extra" \
    -F "$T/resources.ap_"
# The first commit keeps its own copy of Manifest.java.
rm -f "$T/generated-sources/r/com/fenbetor/youjiaxing/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenbetor.youjiaxing
PROPS
