#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies and links the Android resources with Debian's aapt:
# classes.jar of each AAR into target/classes, the pull-to-refresh apklib's sources into
# target/pulltorefresh, R into target/generated-sources/r, the resource apk that Robolectric loads
# into target/resources.ap_ (named in com/android/tools/test_config.properties), with the app's
# and the AARs' assets merged into target/assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-exploded $T/pulltorefresh $T/generated-sources/r $T/assets
mkdir -p $T/assets && cp -r src/main/assets/. $T/assets/
mkdir -p $T/aar-exploded $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/pulltorefresh
res=()
for aar in $T/aars/*.aar; do
    d=$T/aar-exploded/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd $T/classes && jar xf "$OLDPWD/$j" && rm -rf META-INF)
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
done
(cd $T/pulltorefresh && jar xf "$OLDPWD"/$T/aars/*pulltorefresh*.apklib)
res+=(-S $T/pulltorefresh/res)
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $T/assets \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.recyclerview:de.hdodenhof.circleimageview:com.wdullaer.materialdatetimepicker:com.handmark.pulltorefresh.library
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.jalteno.auction
PROPS
