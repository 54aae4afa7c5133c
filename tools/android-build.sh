#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for here: unpacks the AARs that Maven
# resolved into target/aar-files, puts their classes where javac and Robolectric find them, and
# makes R (for the app and each library with resources) and the resources apk with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
res=(); pkgs=()
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case "$d" in *androidx.test*) out=target/test-classes;; *) out=target/classes;; esac
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
# aapt writes no directory entries, and Robolectric lists an asset folder of the apk from them:
# without them AssetManager.list("stickers") would give the files under it, not the pack folders.
(cd src/main && find assets -mindepth 1 -type d | sed 's|$|/|' | xargs zip -q ../../target/resources.ap_)
