package com.zalvadex.market2;

import java.awt.image.RGBImageFilter;

// Halves the blue channel, leaving alpha, red and green as they are
class SelectedImageFilter extends RGBImageFilter {
 @Override
public int filterRGB(int x, int y, int argb) {
   // Masking to the low byte first keeps the shift out of green, e.g. blue 200 becomes 100.
   return (argb & 0xFFFFFF00) | ((argb & 0x000000FF) >> 1);
 }
}
