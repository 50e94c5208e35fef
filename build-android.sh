#!/usr/bin/env bash
# Called by the pom in generate-sources, after maven-dependency-plugin has copied the AARs to target/aars.
# 1. Unpacks each AAR and its classes.jar into target/classes, so that compile and tests see them.
# 2. One aapt run makes R for the app and for every AAR that has an R.txt, and packs resources and assets.
set -euo pipefail
framework_res=$1
mkdir -p target/classes target/generated-sources/r
res=() packages=()
for file in target/aars/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    if [ -f "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --auto-add-overlay -A src/main/assets \
    -I "$framework_res" --extra-packages "$extra" -F target/resources.ap_
