#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support library AARs that Maven copied into
# <target>/aar (classes into <target>/classes, test AARs into <target>/test-classes), makes R with
# Debian's aapt and points Robolectric at the packed resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-x"

res_args=()
packages=()
unpack() { # aar file, classes folder
    local aar=$1 out=$2 dir
    dir="$target/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [[ -f $dir/classes.jar ]] && { unzip -q -o "$dir/classes.jar" -d "$out" -x "META-INF/*" || (( $? == 11 )); }
    if [[ -d $dir/res && -s $dir/R.txt ]]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-test/*.aar; do [[ -e $aar ]] && unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" -A "$root/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=br.com.jalrolia.stx2436
EOF
