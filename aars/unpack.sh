#!/usr/bin/env bash
# Unpacks each AAR ($1/*.aar) into $2/aar-x/<name> (res/ and manifest for aapt) and its classes.jar and
# libs/*.jar into $3 (this module's classes, which the app depends on).
set -eu
aars=$1 target=$2 classes=$3
mkdir -p "$classes" "$target/aar-x"
for aar in "$aars"/*.aar; do
  dir=$target/aar-x/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
done
