#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project's base directory,
# after maven-dependency-plugin copied the AARs to target/aar/main and target/aar/test.
#  - unpacks each AAR into its own folder,
#  - unpacks its classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes),
#  - runs aapt: R.java for the app and for every library package, and target/android/resources.ap_.
# $1: the framework-res.apk to link against.
set -eu
framework_res=$1

unpack() { # $1: folder holding the .aar files, $2: class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
unpack target/aar/main target/classes
unpack target/aar/test target/test-classes

set --   # aapt's -S folders: the app's first (it wins), then one per library
packages=""
for dir in target/aar/main/*/; do
    dir=${dir%/}
    if [ -d "$dir/res" ]; then set -- "$@" -S "$dir/res"; fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case ":$packages:" in *":$pkg:"*) ;; *) packages="$packages${packages:+:}$pkg" ;; esac
done

rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r target/android
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I "$framework_res" \
    -S src/main/res "$@" \
    -A src/main/assets \
    --extra-packages "$packages" \
    -J target/generated-sources/r \
    -F target/android/resources.ap_
