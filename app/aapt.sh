#!/usr/bin/env bash
# Compiles ../src/main/res with the resources of every unpacked AAR: R.java for the app and for each
# AAR package into target/generated-sources/r, and target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res=$1
args=(-S ../src/main/res)
packages=()
for dir in ../libs/target/aar/*/; do
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${args[@]}" \
  -I "$framework_res" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
