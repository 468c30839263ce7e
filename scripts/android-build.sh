#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for (called from pom.xml in generate-sources):
# puts the classes of the AARs on the class paths and links the app's resources with aapt2 into
# R.java (app and library packages) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # aar dir -> classes dir
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  rm -rf "$tmp" "$dest/META-INF/MANIFEST.MF"
}

mkdir -p "$out/classes" "$out/test-classes" "$out/res-compiled" "$out/generated-sources/r"
for aar in "$out"/aars/main/*.aar; do unpack_classes "$aar" "$out/classes"; done
for aar in "$out"/aars/test/*.aar; do [ -f "$aar" ] && unpack_classes "$aar" "$out/test-classes"; done

links=() pkgs=()
for aar in "$out"/aars/main/*.aar; do
  name=$(basename "$aar" .aar) dir="$out/aar-res/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/res-compiled/$name.zip"
    links+=(-R "$out/res-compiled/$name.zip")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$out/res-compiled/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt2 link -I "$fw" --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" \
  "${links[@]}" -R "$out/res-compiled/app.zip" --stable-ids "$base/scripts/stable-ids.txt" \
  --java "$out/generated-sources/r" --extra-packages "$extra" -A "$base/src/main/assets" \
  -o "$out/resources.ap_"

# Stand-in for the app's native engine (stubs/native/rtc.c) as target/native/librtc.so, for -Djava.library.path.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out/native"
gcc -shared -fPIC -pthread -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/librtc.so" "$base/stubs/native/rtc.c"
