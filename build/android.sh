#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): puts the AARs' classes on the class path,
# makes R (the app's and each library's) with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
T="$1"
ROOT="$(pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
# unzip says 11 when the META-INF exclusion matches nothing: that is not an error here.
uz() { unzip -q -o "$@" -x 'META-INF/*' || [ $? -eq 11 ]; }
ress=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    x="$T/aar-x/$name"
    if [ ! -e "$x/.done" ]; then
        rm -rf "$x"; mkdir -p "$x"
        unzip -q -o "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && uz "$x/classes.jar" -d "$T/classes"
        for j in "$x"/libs/*.jar; do [ -f "$j" ] && uz "$j" -d "$T/classes"; done
        touch "$x/.done"
    fi
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        ress+=(-S "$x/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    x="$T/aar-x/test-$(basename "$aar" .aar)"
    if [ ! -e "$x/.done" ]; then
        rm -rf "$x"; mkdir -p "$x"
        unzip -q -o "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && uz "$x/classes.jar" -d "$T/test-classes"
        touch "$x/.done"
    fi
done
# com.lz.lzadutis.R: the ad SDK stand-in's resources live in the app's own res/.
pkgs+=(com.lz.lzadutis)
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${ress[@]}" -A "$ROOT/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.lz.localgamecmydr
PROPS
