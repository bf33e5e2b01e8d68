#!/bin/bash
# Unpacks each AAR of target/aar, puts its classes in target/classes (test-only AARs: target/test-aar-classes)
# and merges its resources into R with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r
args=() pkgs=
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf ../$(basename "$aar")); fi
  case $(basename "$d") in androidx.test*) out=$T/test-aar-classes;; *) out=$T/classes;; esac
  [ -f "$d/classes.jar" ] && (j=$PWD/$d/classes.jar; cd $out && jar xf "$j")
  [ $out = $T/classes ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  pkgs="${pkgs:+$pkgs:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_
