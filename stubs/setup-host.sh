#!/usr/bin/env bash
# Host setup (not app code): the Debian packages that the build and the tests use, and the
# /system/bin/chmod that every Android device has and FfmpegEncoder.makeFfmpegExecutable runs.
set -euo pipefail
need=()
for p in aapt android-framework-res unzip ffmpeg; do
  dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
mkdir -p /system/bin
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
