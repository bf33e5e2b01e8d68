#!/bin/bash
# Makes the APK files that the stand-in of the market's servers (stubs.server) serves: one per app of
# stubs/resources/market-data.txt and one of the market's latest version, each from a small generated
# manifest by Debian's aapt (with a filler asset of the listed size), signed with a key made here.
set -e
DATA=stubs/resources/market-data.txt
OUT=target/stub-apks
mkdir -p $OUT
KS=$OUT/stub.keystore
[ -f $KS ] || keytool -genkeypair -keystore $KS -storepass android -keypass android -alias stub \
  -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Stand-in market" >/dev/null 2>&1
apk() { # package versionName versionCode label sizeKB permissions(,) minSdk
  local f=$OUT/$1.apk d=$OUT/src/$1
  [ "$f" -nt $DATA ] && return
  rm -rf "$d"; mkdir -p "$d/assets"
  { echo "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$1\" android:versionCode=\"$3\" android:versionName=\"$2\">"
    echo "  <uses-sdk android:minSdkVersion=\"$7\" android:targetSdkVersion=\"22\"/>"
    for p in ${6//,/ }; do echo "  <uses-permission android:name=\"$p\"/>"; done
    echo "  <application android:label=\"$4\"/>"
    echo "</manifest>"; } > "$d/AndroidManifest.xml"
  yes "$1 $2" | head -c $(($5 * 1024)) > "$d/assets/filler.bin"
  aapt package -f -0 bin -M "$d/AndroidManifest.xml" -A "$d/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$f"
  jarsigner -keystore $KS -storepass android -keypass android "$f" stub >/dev/null
}
while IFS='|' read -r kind a b c d e f g h i j k l m n o rest; do
  case $kind in
    app) apk "$c" "$e" "$f" "$d" "$g" "$o" "$l" ;;
    market) apk cn.com.zennerio.market "$a" "$b" market "$c" android.permission.INTERNET 9 ;;
  esac
done < $DATA
