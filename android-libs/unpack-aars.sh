#!/usr/bin/env bash
# Unpacks each AAR in $1 into $2/<aar name>/ and its classes (classes.jar, libs/*.jar) into $3.
# Writes $2/packages.txt: the package of each AAR whose R.txt is not empty, for aapt's
# --extra-packages.
set -eu
aars=$1 res=$2 classes=$3
rm -rf "$res"; mkdir -p "$res" "$classes"
: > "$res/packages.txt"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$res/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  rm -rf "$classes/META-INF"
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$res/packages.txt"
  fi
done
