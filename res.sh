#!/usr/bin/env bash
# Unpacks the AARs in target/aar, links the app's, Capacitor's ($1) and the AARs' resources with
# Debian's aapt 1 against the framework jar ($2) into target/app.apk, which Robolectric loads, and
# writes their R classes to target/generated-sources/r.
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
res=() packages=com.getcapacitor.android
for file in target/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "../${file##*/}")
    [ -d "$aar/res" ] || continue
    # aapt 1 refuses <id name="x"/>; <item type="id" name="x"/> is the same resource.
    find "$aar/res" -name "*.xml" -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
done
rm -rf "$gen" && mkdir -p "$gen" target/test-classes/com/android/tools
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$1/res" "${res[@]}" \
    -A src/main/assets -A "$1/assets" -I "$2" \
    --extra-packages "$packages" -m -J "$gen" -F target/app.apk
# The project holds these two itself: br.com.tortevan.app.R and androidx.coordinatorlayout.R$styleable.
rm "$gen"/br/com/tortevan/app/R.java "$gen"/androidx/coordinatorlayout/R.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=br.com.tortevan.app\n' \
    "$PWD/target/app.apk" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
