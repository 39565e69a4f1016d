#!/bin/bash
# Run by Maven before compile. Unpacks the AARs that the dependency plugin copied to target/aar,
# puts their classes on the class path (main ones in target/classes, test ones in
# target/test-classes) and makes R and target/resources.apk with Debian's aapt, the app's res
# first, then each AAR's.
set -e
cd "$(dirname "$0")/target"
res=()
packages=()
for scope in main test; do
    classes=classes
    [ $scope = test ] && classes=test-classes
    for aar in aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.apk
