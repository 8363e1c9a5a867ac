#!/bin/bash
# Build step run by Maven at generate-sources (see pom.xml): unpacks the AARs that
# maven-dependency-plugin copied to target/aars onto the class path, makes R with Debian's aapt
# for the app and each library package that uses its own R, packs the resources .apk and writes
# the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP=com.renvibex.akshitsehgal.bustracker
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
PKGS=()
for scope in compile test; do
  [ -d $T/aars/$scope ] || continue
  dest=$T/classes
  [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    x=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      # unzip exits 11 on a jar that holds nothing but META-INF (support-v4 is such an umbrella).
      [ -f "$j" ] && { unzip -qqo "$j" -d $dest -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; }
    done
    if [ $scope = compile ] && [ -d "$x/res" ]; then
      RES+=(-S "$x/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      if [ -f "$x/classes.jar" ] && unzip -p "$x/classes.jar" | grep -a "${pkg//./\/}/R\\$" >/dev/null; then
        PKGS+=("$pkg")
      fi
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
