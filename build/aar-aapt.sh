#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/, puts their classes on the class path and runs
# Debian's aapt to make R for the app and for every library package (called by the pom).
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack() { # $1 aar file, $2 where its classes.jar goes
    name=$(basename "$1" .aar)
    if [ ! -d "$t/aar/$name" ]; then
        mkdir -p "$t/aar/$name"
        (cd "$t/aar/$name" && jar xf "$1")
    fi
    if [ -f "$t/aar/$name/classes.jar" ]; then
        (cd "$2" && jar xf "$t/aar/$name/classes.jar" && rm -rf META-INF)
    fi
}
for f in "$t"/aar-files/*.aar; do unpack "$f" "$t/classes"; done
for f in "$t"/aar-test-files/*.aar; do
    [ -f "$t/aar-files/$(basename "$f")" ] || unpack "$f" "$t/test-classes"
done
res=(); pkgs=()
for d in "$t"/aar-files/*.aar; do
    name=$(basename "$d" .aar)
    [ -d "$t/aar/$name/res" ] && res+=(-S "$t/aar/$name/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "$extra" -F "$t/resources.ap_"
# The app keeps its own Manifest class.
rm -f "$t/generated-sources/r/com/garrelix/aashiqui/Manifest.java"
