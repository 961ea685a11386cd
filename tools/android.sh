#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs in target/aar onto the class path, links
# src/main/res with theirs by aapt2, compiles R for the app and for each library package, and
# writes the file by which Robolectric finds the app's resources and manifest.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/flat" "$t/gen" && mkdir -p "$t/flat" "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"
for a in "$t"/aar/*.aar; do
    d=${a%.aar}
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
    [ -d "$d/res" ] && aapt2 compile --dir "$d/res" -o "$t/flat/$(basename "$d").zip"
done
aapt2 compile --dir src/main/res -o "$t/app.zip"
aapt2 link -o "$t/app.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    $(for z in "$t"/flat/*.zip; do echo -R "$z"; done) -R "$t/app.zip" \
    --java "$t/gen" --output-text-symbols "$t/gen/R.txt"
# A library's R holds the names of its own R.txt with the ids that the app's R.txt gives them.
for r in "$t"/aar/*/R.txt; do
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${r%R.txt}AndroidManifest.xml")
    [ -s "$r" ] && mkdir -p "$t/gen/lib/$p" && awk -v p="$p" '
        NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; v[k] = $0; next }
        ($2 " " $3) in v { c[$2] = c[$2] "public static final " $1 " " $3 " =" v[$2 " " $3] ";\n" }
        END { print "package " p "; public final class R {"; for (k in c) print "public static final class " k " {\n" c[k] "}"; print "}" }
    ' "$t/gen/R.txt" "$r" > "$t/gen/lib/$p/R.java"
done
javac -nowarn -d "$t/classes" $(find "$t/gen" -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.example.sellerandroid\n' \
    "$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
