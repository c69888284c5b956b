#!/usr/bin/env bash
# Installs what the build and the app's start need on Debian (run as root):
# aapt and the framework resources it links against, ping, which the app's online check
# runs, and a font for the start's PNG; where www.google.com doesn't resolve, this machine
# stands in for it.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v ping >/dev/null \
   || [ -z "$(fc-list 2>/dev/null)" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res iputils-ping fontconfig fonts-dejavu-core >/dev/null
fi
if ! getent hosts www.google.com >/dev/null; then
  echo "127.0.0.1 www.google.com" >> /etc/hosts
fi
