#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that target/aars holds, puts their
# classes where javac and surefire see them, makes R with Debian's aapt, writes Robolectric's
# test_config.properties, and makes the hosts file and TLS keys that let tests and the start
# command reach the study-portal stand-in (stubs/portal) at the app's own https URLs.
# Usage: build/android-resources.sh <framework-res.apk>
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/generated-test-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-test-sources/r/androidx/cardview"

res=()
packages=()
for scope in main test; do
  for aar in "$t"/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$t/aar/$name" ] && continue
    dir=$t/aar/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
      # aapt v1 does not know the newer syntax of some AARs; only these unpacked copies change.
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      if [ -d "$dir/res/layout" ]; then
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
      res+=(-S "$dir/res")
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.calrimex.studyapp$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

# src/main keeps its own androidx.cardview.R (aapt2 numbers); the copy that
# matches these resources goes to the tests, whose classes come first on Robolectric's class path.
mv "$t/generated-sources/r/androidx/cardview/R.java" "$t/generated-test-sources/r/androidx/cardview/R.java"

base=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.calrimex.studyapp
EOF

# The portal stand-in: every host name the app calls resolves to this machine, and a key made
# here (never committed) carries a SAN for each of them.
hosts=(studyportal.example learning-portal.example learnhub.example api.example api.studyapp.example)
mkdir -p "$t/portal"
{
  for h in "${hosts[@]}" localhost; do echo "127.0.0.1 $h"; done
} > "$t/portal/hosts"
if [ ! -f "$t/portal/truststore.p12" ]; then
  san=$(printf 'dns:%s,' "${hosts[@]}")dns:localhost,ip:127.0.0.1
  keytool -genkeypair -keystore "$t/portal/server.p12" -storetype PKCS12 -storepass studyportal \
    -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=studyportal.example -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$t/portal/server.p12" -storepass studyportal -alias portal -file "$t/portal/portal.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$t/portal/truststore.p12" -storetype PKCS12 -storepass studyportal \
    -alias portal -file "$t/portal/portal.crt" >/dev/null 2>&1
fi
