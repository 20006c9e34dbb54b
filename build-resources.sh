#!/usr/bin/env bash
# Unpacks the support library's AARs that Maven copied to target/aar, puts their classes on the class
# path (test-scoped ones on the test class path) and links all resources with Debian's aapt into R
# and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x && mkdir -p aar-x generated-sources/r classes test-classes
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
  dir=aar-x/$(basename "$aar" .aar) && unzip -qo "$aar" -d "$dir"
  out=classes && case $aar in aar/test/*) out=test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
