#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar for the app, target/test-aar for the tests), puts
# their classes on the class paths and makes R and the resource APK with Debian's aapt.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aarx $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
for aar in $t/aar/*/*.aar $t/test-aar/*/*.aar; do
  dir=$t/aarx/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  case $aar in $t/aar/*) classes=$t/classes ;; *) classes=$t/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -qo "$jar" -d $classes; done
  [ $classes = $t/classes ] || continue
  if [ -d "$dir/res" ]; then
    # aapt 10 rejects the short form of an id.
    for values in "$dir"/res/values*/*.xml; do sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$values"; done
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
