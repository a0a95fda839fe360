#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class paths, packs the app's resources and assets with Debian's aapt (R.java and
# target/app.ap_), and tells Robolectric where they are.
set -euo pipefail
framework_res="$1"
t=target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res_dirs=(-S src/main/res)
for kind in main test; do
    [ "$kind" = main ] && classes="$t/classes" || classes="$t/test-classes"
    for aar in "$t/aars/$kind"/*.aar; do
        dir="$t/aar/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
    done
done
cp -r src/main/assets/. "$t/assets/"
cp stubs/assets/* "$t/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    "${res_dirs[@]}" -A "$t/assets" -J "$t/generated-sources/r" -F "$t/app.ap_" \
    --extra-packages com.afollestad.materialdialogs:android.support.v7.appcompat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:me.zhanghai.android.materialprogressbar
top=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/app.ap_
android_custom_package=com.ixnono.videotomp3
EOF
