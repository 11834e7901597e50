#!/usr/bin/env bash
# Run by Maven before compile: unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path, makes R (for the app and each library) and the resource APK with
# Debian's aapt, and writes the config that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/assets
mkdir -p $t/aar $t/assets $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    # Exit code 11: a classes.jar with nothing but META-INF.
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]; }
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A $t/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.apk --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_merged_assets=$PWD/$t/assets
android_custom_package=com.dalrorex.callerflashlight
END
