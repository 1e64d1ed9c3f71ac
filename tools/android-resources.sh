#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar/<scope>/
# onto the class paths, makes R with Debian's aapt and writes the resource package and the test
# config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/r-java" "$t/generated-sources"; mkdir -p "$t/r-java"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/aar-r"
res=() pkgs=com.landatro.choosecountry
for aar in "$t"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ]; then
    # aapt 10 refuses a format on a redefined android: attribute (constraintlayout's android:alpha).
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$pkgs" \
  -J "$t/r-java" -F "$t/resources.ap_"
# The project's own R is read by Kotlin and javac; the AARs' R only by javac.
for own in com/ea/eatdonuts com/landatro/choosecountry; do
  mkdir -p "$t/generated-sources/r/$own"; mv "$t/r-java/$own/R.java" "$t/generated-sources/r/$own/"
done
cp -r "$t/r-java/." "$t/generated-sources/aar-r/"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
