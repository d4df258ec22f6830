#!/bin/sh
# Run by the pom (generate-sources): unpacks the AARs onto the classpath, then makes R and the
# resource package with Debian's aapt and writes Robolectric's test_config.properties.
set -e
T="$(pwd)/target"
rm -rf "$T/aars"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/tmp" "$T/generated-sources/r" \
    "$T/generated-test-resources/com/android/tools"
RES=""
PKGS=""
unpack() { # aar, classes folder
    d="$T/aars/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'; fi
    done
}
for a in "$T"/aar-dl/main/*.aar; do
    unpack "$a" "$T/classes"
    d="$T/aars/$(basename "$a" .aar)"
    if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
for a in "$T"/aar-dl/test/*.aar; do unpack "$a" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# A certificate for device.jpush.cn, which the tests serve on this machine behind a local proxy;
# the pom's argLine makes this store the tests' trust store.
rm -f "$T/test-tls.p12"
keytool -genkeypair -keystore "$T/test-tls.p12" -storetype PKCS12 -storepass changeit -alias device \
    -keyalg RSA -dname CN=device.jpush.cn -ext SAN=dns:device.jpush.cn -validity 2 2>/dev/null
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=cn.com.garrolix.byh
PROPS
