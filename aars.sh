#!/bin/sh
# Unpacks each AAR that Maven copied into target/aars: its classes onto the class path, its res/
# for aapt, which then makes R (for the app and the AARs' packages) and target/resources.ap_.
set -e
A=target/aars; C=target/classes; R=target/generated-sources/r
mkdir -p "$C" "$R"
RES=""; PKGS=""
for f in "$A"/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$C"; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$C"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$R" -F target/resources.ap_ --extra-packages "${PKGS#:}"
