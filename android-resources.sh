#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that Maven resolved (their classes into
# target/classes, Robolectric's own into target/test-classes), makes R and the resource table
# with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
packages=()

unpack() { # $1: list file written by maven-dependency-plugin, $2: where the classes go
    local aars=() a d p
    [ -s "$1" ] || return 0
    IFS=: read -r -a aars < "$1" || true
    for a in "${aars[@]}"; do
        d="$T/aar/$(basename "$a" .aar)"
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
        [ "$2" = "$T/classes" ] || continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        [ -n "$p" ] && [ "$p" != androidx.cardview ] && packages+=("$p")
    done
}

unpack "$T/main-aars.txt" "$T/classes"
unpack "$T/test-aars.txt" "$T/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ru.z2.fm
EOF
