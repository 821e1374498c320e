#!/usr/bin/env bash
# Maven step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aars,
# puts their classes into target/classes (javac, kotlinc and the tests read it), compiles their
# resources with the app's through Debian's aapt into target/resources.ap_, and writes R: the app's,
# with non-final nested classes, and one per library package whose nested classes extend the app's.
set -euo pipefail
app=com.jalriro.toolset.vdl
t=target
gen=$t/generated-sources/r
rm -rf $t/aar "$gen"
mkdir -p $t/aar "$gen" $t/classes
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt1 does not read these aapt2 forms
        find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/"@id\//"@+id\//g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F $t/resources.ap_

r=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$r"
classes=$(grep -o 'public static class [A-Za-z_]*' "$r" | cut -d' ' -f4)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$p" = "$app" ] && continue
    mkdir -p "$gen/${p//.//}"
    {
        echo "package $p;"
        echo "public final class R {"
        for c in $classes; do echo "    public static class $c extends $app.R.$c {}"; done
        echo "}"
    } > "$gen/${p//.//}/R.java"
done
