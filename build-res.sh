#!/bin/sh
# Run by pom.xml before compiling: unpacks the AARs' classes (Maven puts no AAR on a class path),
# makes R for the app and the libraries with Debian's aapt, and points Robolectric at the result.
set -e
cd "$(dirname "$0")"
t=$(pwd)/target
rm -rf "$t/aar/x"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res="-S src/main/res"
pkgs=""
seen=""
for a in "$t"/aar/test/*.aar; do
    n=$(basename "$a" .aar)
    d="$t/aar/x/$n"
    unzip -qo "$a" -d "$d"
    out="$t/test-classes"
    if [ -f "$t/aar/main/$n.aar" ]; then
        out="$t/classes"
        if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
            # Some libraries carry byte-identical res folders, which aapt refuses twice.
            h=$(cd "$d/res" && find . -type f | sort | xargs md5sum | md5sum | cut -c1-32)
            case "$seen" in *"$h"*) ;; *) seen="$seen $h"; res="$res -S $d/res" ;; esac
        fi
    fi
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$out"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res --extra-packages "${pkgs#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.welrefen.player
END
