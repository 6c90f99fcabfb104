#!/usr/bin/env bash
# Unpacks every AAR in $1 into a folder of its own and its classes.jar into $2 (the class output).
set -e
aars=$(cd "$1" && pwd); out=$2
mkdir -p "$out"
for a in "$aars"/*.aar; do
  d="${a%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
  fi
  if [ -f "$d/classes.jar" ]; then
    (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF)
  fi
done
