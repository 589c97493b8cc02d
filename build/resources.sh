#!/usr/bin/env bash
# Builds R and the resources APK with Debian's aapt from the app's res and each unpacked AAR's res,
# puts each AAR's classes on the class path (target/classes, or target/test-classes for the tests' own)
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath --relative-to=. "${1:-target}")
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for file in "$t"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$t/classes" -x 'META-INF/*'
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt rejects <id name="..."/> in values.xml.
        find "$aar/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
# AARs that only the tests use (Robolectric's androidx.test) go on the test class path.
for file in "$t"/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$file")" ] || unzip -p "$file" classes.jar > "$t/test.jar"
    [ -s "$t/test.jar" ] && unzip -qo "$t/test.jar" -d "$t/test-classes"
    rm -f "$t/test.jar"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$t")/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.qualano.goodnightspotify
PROPS
