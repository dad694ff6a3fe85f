#!/usr/bin/env bash
# Build step (generate-sources): R and the resource table from aapt, the androidx.test monitor jar,
# Robolectric's test_config.properties, and the TLS key store that the backend stand-in serves on 443.
set -euo pipefail
base="$1"; framework="$2"; ip="${3:-127.0.0.1}"; t="$base/target"
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/aar" "$t/stub-tls" "$base/src/main/assets"
aapt package -f -m -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -A "$base/src/main/assets" -I "$framework" -F "$t/resources.ap_"
sed "s/^127\.0\.0\.1 /$ip /" "$base/stubs/hosts" > "$t/hosts"
if [ -f "$t/aar/monitor.aar" ] && [ ! -f "$t/aar/monitor.jar" ]; then
  unzip -p "$t/aar/monitor.aar" classes.jar > "$t/aar/monitor.jar"
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.belbebex.ui
PROPS
if [ ! -f "$t/stub-tls/truststore.jks" ] || ! grep -qa ws.service.example "$t/stub-tls/stub.cer"; then
  rm -f "$t/stub-tls/keystore.jks" "$t/stub-tls/truststore.jks"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.renren.com" \
    -ext "SAN=dns:api.renren.com,dns:ws.service.example" -keystore "$t/stub-tls/keystore.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$t/stub-tls/keystore.jks" -storepass changeit -file "$t/stub-tls/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$t/stub-tls/stub.cer" -keystore "$t/stub-tls/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
