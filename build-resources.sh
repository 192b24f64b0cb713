#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that Maven copied into target/aar, puts their
# classes into target/classes, and links the app's resources with theirs through Debian's aapt,
# giving R (target/generated-sources/aapt) and the resource APK target/bills.ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/aapt
res=()
packages=()
for file in $out/aar/*.aar; do
    dir=${file%.aar}
    rm -rf "$dir"
    unzip -q -o "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d $out/classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the short <id name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/aapt -F $out/bills.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
