#!/bin/sh
# Unpacks the AAR dependencies (copied to target/aar by maven-dependency-plugin) into
# target/classes, and runs aapt over the project's and the AARs' resources: R classes go to
# target/gen, the binary resources to target/resources.ap_ (read by Robolectric).
set -e
target="$1"
aars="$target/aar"
out="$target/aar-unpacked"
rm -rf "$out" "$target/gen"
mkdir -p "$out" "$target/classes" "$target/gen"
res_args=""
packages="com.gq.hp.downloadlib"
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res_args="$res_args -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$target/gen" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res $res_args \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" \
    --extra-packages "$packages"
# The checked-in R classes stay as written; aapt must not shadow them.
rm -f "$target/gen/com/fm/gq/permissioncheck/R.java" "$target/gen/com/example/mid/R.java" "$target/gen/com/qq/mta/R.java"
