#!/usr/bin/env bash
# Build step (run by maven-antrun in generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class path (target/classes, target/test-classes), and runs
# Debian's aapt once to make so.nian.android.R, the R of every library package, and the
# resources apk that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)

unpack() { # $1 = folder of AARs, $2 = classes folder
  mkdir -p "$2"
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qq -o "$aar" -d "$dir"; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -x 'META-INF/*' 'butterknife/ButterKnife.class' 'butterknife/ButterKnife$*.class' -d "$2" 2>/dev/null || [ $? -eq 11 ] || exit 1
    done
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=(-S "$base/src/main/res")
pkgs=()
while read -r manifest; do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != so.nian.android ] && pkgs+=("$pkg")
  fi
done < <(find "$target/aar" -name AndroidManifest.xml | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
