#!/usr/bin/env bash
# Puts the fonts the app loads from assets/fonts/ in place: copies of fonts the machine has
# (Debian packages fonts-noto-core and fonts-dejavu-core). The icon fonts (cf-font-icons.ttf,
# Crops.ttf, fontawesome-webfont.ttf) are stand-ins: any TTF loads; the private-use glyph strings show as plain boxes.
set -euo pipefail
cd "$(dirname "$0")/.."
dest=src/main/assets/fonts
mkdir -p "$dest"
noto=/usr/share/fonts/truetype/noto
dejavu=/usr/share/fonts/truetype/dejavu
for style in Regular Bold Italic BoldItalic; do
  cp -f "$noto/NotoSans-$style.ttf" "$dest/NotoSans-$style.ttf"
done
cp -f "$dejavu/DejaVuSans.ttf" "$dest/cf-font-icons.ttf"
cp -f "$dejavu/DejaVuSans-Bold.ttf" "$dest/Crops.ttf"
cp -f "$dejavu/DejaVuSans.ttf" "$dest/fontawesome-webfont.ttf"
