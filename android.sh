#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run in generate-sources after the AARs are
# copied: installs Debian's aapt when missing, unpacks the AARs onto the class path, and runs aapt
# to make R (the app's and each library's) and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  apt-get update && apt-get install -y aapt android-framework-res unzip
fi

t=target
rm -rf "$t/aar-x" "$t/aar-test-classes" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest="$t/aar-test-classes"
  if [ -f "$t/aar/main/$name.aar" ]; then
    dest="$t/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
done
rm -f "$t/classes/META-INF/MANIFEST.MF" "$t/aar-test-classes/META-INF/MANIFEST.MF"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
# The app keeps its own Manifest.java.
rm -f "$t/generated-sources/r/com/fenravo/play/image2emoji/Manifest.java"
