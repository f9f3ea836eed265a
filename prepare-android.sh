#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project folder, after
# maven-dependency-plugin has copied every AAR to target/aar/main (test-only AARs to target/aar/test).
#  1. unzip each AAR; its classes.jar (and libs/*.jar) -> target/classes (test-only ones -> target/test-classes)
#  2. aapt (v1): R.java for the app, its extra packages and every AAR package -> target/generated-sources/r,
#     and the binary resources apk for Robolectric -> target/resources.ap_
#  3. com/android/tools/test_config.properties on the test class path, for Robolectric
set -eu
APP_PACKAGE=com.q2.app.core
APP_EXTRA_PACKAGES=com.q2.q2_ui_components:com.q2.q2_mrdc_camera:com.q2.q2_2fa:com.q2.push:com.app.q2.modules.push.q2_push_service:com.q2.app.modules.zelle
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target

unpack() { # $1 = folder of .aar files, $2 = class folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    # AAR resources are written for AAPT2; three things in them that aapt v1 rejects:
    #  <id name="x"/>  ->  <item type="id" name="x"/>          (savedstate, lifecycle, activity ...)
    #  <attr name="android:x" format=".."/> -> drop the format (constraintlayout 2.x)
    #  "@id/x" used above its "@+id/x" in a layout -> "@+id/x" (material 1.4)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# resources: the app's first (it wins), then each AAR's; an R class for every AAR package that has resources
set -- -S src/main/res
packages=$APP_EXTRA_PACKAGES
for d in "$T"/aar/main/*/; do
  [ -d "${d}res" ] && set -- "$@" -S "${d}res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ -s "${d}R.txt" ] && packages="$packages:$pkg"
done
[ -d src/main/assets ] && set -- "$@" -A src/main/assets

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  "$@" \
  -J "$T/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
