#!/usr/bin/env bash
# Unpacks the AARs, puts their classes on the classpath, makes R with Debian's aapt from src/main/res
# and the AARs' resources, and tells Robolectric where the app's manifest and resources are.
set -euo pipefail
top=$(pwd)
t=$top/target
mkdir -p "$t/aars" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for file in "$t"/aar-files/*.aar; do
  aar=$t/aars/$(basename "$file" .aar)
  [ -d "$aar" ] || unzip -q -o "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$aar/res" ]; then
    # aapt 1 rejects <id name="x"/>: write it as <item type="id" name="x"/>
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$aar/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt package -m -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.telraren.powernet
PROPS
