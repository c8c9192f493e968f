#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AndroidX AARs that copy-dependencies put under
# target/aar, puts their classes where kotlinc, javac and the tests see them, and has Debian's
# aapt make R (for the app and every library package) and the resource package Robolectric reads.
set -euo pipefail
framework_res=$1
t=target
res_args=()
packages=()
unpack() { # $1: aar, $2: where its classes go
  local dir=$t/aar-unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -qo "$1" -d "$dir"
  if [[ -f $dir/classes.jar ]]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt v1 rejects the <id name="x"/> shorthand.
    { grep -rlZ '<id name=' "$dir/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
}
for aar in "$t"/aar/main/*.aar; do unpack "$aar" "$t/classes"; done
# The test copy holds every scope; only what the app itself lacks goes to the tests.
for aar in "$t"/aar/test/*.aar; do [[ -e $t/aar/main/$(basename "$aar") ]] || unpack "$aar" "$t/test-classes"; done
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework_res" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
