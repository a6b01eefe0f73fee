#!/usr/bin/env bash
# Unpacks each AAR copied to aar/ into aar/NAME/ and merges its classes.jar into classes/.
set -euo pipefail
mkdir -p classes
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "aar/$name" && mkdir -p "aar/$name"
  (cd "aar/$name" && jar xf "../$name.aar")
  if [ -f "aar/$name/classes.jar" ]; then
    (cd classes && jar xf "../aar/$name/classes.jar")
  fi
done
rm -rf classes/META-INF
