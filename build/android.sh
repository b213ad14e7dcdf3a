#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the support library AARs' classes on the class
# path, makes R and the resource apk with Debian's aapt, and makes the local server's certificate.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
unpack() { # aar, class folder
  local dir="${1%.aar}"
  [ -d "$dir" ] || unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do # exit 11: a jar that holds only META-INF
    [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
}
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir="${aar%.aar}"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/WeatherForecastPro-res.apk"
# The local stand-in server's certificate, for the host names in stubs/server/hosts.
if [ ! -f "$target/truststore.p12" ]; then
  san=$(awk '!/^#/ && NF > 1 {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' "$base/stubs/server/hosts")
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=${san}ip:127.0.0.1" -storetype PKCS12 -storepass changeit -keypass changeit \
    -keystore "$target/server.p12" >/dev/null
  keytool -exportcert -rfc -alias server -storetype PKCS12 -storepass changeit \
    -keystore "$target/server.p12" -file "$target/server.crt" >/dev/null
  keytool -importcert -noprompt -alias server -file "$target/server.crt" -storetype PKCS12 \
    -storepass changeit -keystore "$target/truststore.p12" >/dev/null
fi
