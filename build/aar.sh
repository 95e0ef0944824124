#!/bin/sh
# Maven puts no AAR on a class path. This unpacks each AAR that the build copied into
# <target>/aars: its classes go to target/classes (Robolectric's test helpers to
# target/test-classes), its resources are linked with the app's by Debian's aapt, which
# writes R and the resource APK that Robolectric reads through test_config.properties.
set -e
target=$1
root=$(pwd)
res=""
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$(basename "$aar")" in
        monitor-*|espresso-*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        res="$res -S $dir/res"
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages android.support.v7.appcompat:uk.co.chrisjenx.calligraphy \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.kn.medisens
PROPS
