/*
 * Builds a table of n colors and maps numbers onto it. Each setColors variant fills the table by
 * blending linearly between colors fixed at ascending cutoff values, and stores the min and range
 * that getColor later reads. The constructor fills a default 0 to 1 palette, and setColorsChroma
 * swaps in another one over the same span.
 */
package org.peltara.util11;

import java.awt.Color;

public class ColorMap {

   /**
    * Entry i holds the color for the value min + i*range/(n-1).
    */
   Color[] colors;
   int n;
   double range;
   double min;

   public ColorMap(int n) {
      this.n = n;
      colors=new Color[this.n];
      setColors();
   }

   public Color getColor(double value) {
      // With a zero range no index can be derived, so null is returned.
      if (range==0.) return null;
      // Example: with min 0, range 1 and n 10, a value of 0.55 gives index 5; values outside the
      // range are clamped to the first or last entry.
      int i=(int)((value-min)/range*n);
      if (i<0) {
         i=0;
      } else if (i>=n){
         i=n-1;
      }
      return colors[i];
   }

   public void setColors(int ncolors, double[] cutOffs, Color[] cutOffColors) {
      int segment=0;
      min=cutOffs[0];
      range=(cutOffs[ncolors-1]-cutOffs[0]);
      float red0=(float)cutOffColors[segment].getRed();
      float green0=(float)cutOffColors[segment].getGreen();
      float blue0=(float)cutOffColors[segment].getBlue();
      float red1=(float)cutOffColors[segment+1].getRed();
      float green1=(float)cutOffColors[segment+1].getGreen();
      float blue1=(float)cutOffColors[segment+1].getBlue();
      // Spacing by n-1 puts the first entry on the first cutoff and the last entry on the final
      // cutoff.
      double step=range/(n-1);
      for (int i=0; i<n; i++) {
         double value=i*step+min;
         // Move up to the segment whose upper cutoff is at or above the value; the segment never
         // goes past the last cutoff pair.
         while (value>cutOffs[segment+1] && segment<ncolors-2) {
            red0=red1;
            green0=green1;
            blue0=blue1;
            segment++;
            red1=(float)cutOffColors[segment+1].getRed();
            green1=(float)cutOffColors[segment+1].getGreen();
            blue1=(float)cutOffColors[segment+1].getBlue();
         }
         //proportion
         float f=(float)((value-cutOffs[segment])/(cutOffs[segment+1]-cutOffs[segment]));
         // Example: a value of 0.3 between cutoffs 0.2 and 0.4 gives f = 0.5, halfway between the
         // two colors; channels are scaled back to 0..1 floats.
         colors[i]=new Color(
            (red0+f*(red1-red0))/255.f,
            (green0+f*(green1-green0))/255.f,
            (blue0+f*(blue1-blue0))/255.f);
      }
   }

   public void setColors(int ncolors, double[] cutOffs, String[] palette) {
      min=cutOffs[0];
      range=(cutOffs[ncolors-1]-cutOffs[0]);
      Color[] cutOffColors=new Color[ncolors];
      for (int k=0; k<ncolors; k++) {
         // Each palette entry is read as a base 16 RGB number.
         cutOffColors[k]=new Color(Integer.parseInt(palette[k], 16));
      }
      setColors(ncolors, cutOffs, cutOffColors);
   }

   //got to a 0-1 scale
   public void setColors() {
      int ncolors=6;
      Color[] cutOffColors=new Color[ncolors];
      double[] cutOffs=new double[ncolors];
      cutOffColors[0]=new Color(0.f, 0.f, 0.f);
      cutOffColors[1]=new Color(1.f, 0.f, 0.f);
      cutOffColors[2]=new Color(1.f, 0.8f, 0.8f);
      cutOffColors[3]=new Color(1.f, 1.f, 1.f);
      cutOffColors[4]=new Color(0.8f, 0.8f, 1.f);
      cutOffColors[5]=new Color(0.4f, 0.4f, 1.f);
      cutOffs[0]=0.;
      cutOffs[1]=.2;
      cutOffs[2]=.4;
      cutOffs[3]=.6;
      cutOffs[4]=.8;
      cutOffs[5]=1.;
      setColors(ncolors, cutOffs, cutOffColors);
   }

   // got to very bright hues scale from 0-1: red...blue
   public void setColorsChroma() {
      int ncolors=5;
      Color[] cutOffColors=new Color[ncolors];
      double[] cutOffs=new double[ncolors];
      cutOffColors[0]=new Color(1.f, 0.f, 0.f);
      cutOffColors[1]=new Color(0.95f, 0.95f, 0.f);
      cutOffColors[2]=new Color(0.f, 0.9f, 0.f);
      cutOffColors[3]=new Color(0.f, 0.85f, 0.85f);
      cutOffColors[4]=new Color(0.f, 0.f, 0.8f);
      cutOffs[0]=0.;
      cutOffs[1]=.42;
      cutOffs[2]=.5;
      cutOffs[3]=.58;
      cutOffs[4]=1.;
      setColors(ncolors, cutOffs, cutOffColors);
   }
}
