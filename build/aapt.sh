#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes into
# target/aar-classes, androidx.test's into target/test-aar-classes), makes the R classes and the
# resource apk with Debian's aapt from the app's manifest and res/ and each AAR's res/, and writes
# the file through which Robolectric finds that manifest and apk.
set -e
base=$(realpath "${1:-.}")
out=$base/target
packages=ru.pelraro.resources:ru.pelraro.mailapp:ru.pelraro.libverify:android.support.v4
libres=()
rm -rf "$out/aar-classes" "$out/test-aar-classes"
mkdir -p "$out/aar-classes" "$out/test-aar-classes"
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    classes=$out/aar-classes
    case $(basename "$aar") in monitor-*) classes=$out/test-aar-classes;; esac
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    [ "$classes" = "$out/aar-classes" ] || continue
    [ -d "$dir/res" ] && libres+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages=$packages:$package
done
rm -rf "$out/aar-classes/META-INF" "$out/test-aar-classes/META-INF"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -J "$out/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${libres[@]}" "${assets[@]}" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=aol.mail.login.app
PROPS
