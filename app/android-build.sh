#!/usr/bin/env bash
# Build steps Maven has no plugin for. Usage: android-build.sh STEP ROOT TARGET
#  resources:  aapt makes the R classes (the app's and each library's package but the data
#              binding library's, whose R is checked in) and the resource package that
#              Robolectric reads; kapt gets a copy of src/main/java without the checked-in
#              generated classes, which its processors would write again.
#  drop-twins: deletes what kapt wrote again that src/main/java already holds.
#  test-aars:  puts the classes of the test-only AARs (androidx.test) on the test class path.
set -eu
step=$1 root=$2 target=$3
libs="$root/android-libs/target/res"
main="$root/src/main/java"
case "$step" in
resources)
  rm -rf "$target/generated-sources/r" "$target/kapt-src"
  mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
  packages=$(grep -vx 'com.android.databinding.library' "$libs/packages.txt" | sort -u | paste -sd:)
  args=()
  for d in "$libs"/*/res; do
    [ -n "$(ls -A "$d")" ] && args+=(-S "$d")
  done
  aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/app.ap_"
  echo "android_resource_apk=$target/app.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
  cp -r "$main" "$target/kapt-src"
  find "$target/kapt-src" \( -name 'Dagger*.java' -o -name '*_*Factory.java' -o -name '*_MembersInjector.java' \
    -o -name '*_Impl.java' \) -delete
  ;;
drop-twins)
  gen="$target/generated-sources/kapt/compile"
  [ -d "$gen" ] && (cd "$gen" && find . -name '*.java' | while read -r f; do
    [ -f "$main/$f" ] && rm "$f"; true
  done)
  ;;
test-aars)
  for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$aar" classes.jar && cd "$target/test-classes" && jar xf "$tmp/classes.jar")
    rm -rf "$tmp" "$target/test-classes/META-INF"
  done
  ;;
esac
