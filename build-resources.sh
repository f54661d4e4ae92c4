#!/usr/bin/env bash
# Called by the pom (generate-sources) with the target folder, after it has copied every AAR that
# Maven resolved into TARGET/aar. Maven puts no AAR on a class path, so this unpacks their jars
# into TARGET/classes, then makes R for the app and each library package with Debian's aapt, the
# compiled resource package that Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
res=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt1 takes ids only as <item type="id" .../>.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$dir/res")
  fi
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # Play Core's R is part of the app's own sources.
  if [ "$package" != com.google.android.play.core.client ]; then packages+=("$package"); fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zalsanex.keralapscmultiplechoice
EOF
