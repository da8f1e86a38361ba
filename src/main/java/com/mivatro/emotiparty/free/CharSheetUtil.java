/*
 * Builds text-rendering helpers. One method draws the 95 printable ASCII characters, from space to
 * tilde, as six rows of sixteen into a 256 by 256 bitmap. The other rounds an int up to the next
 * power of two.
 */
package com.mivatro.emotiparty.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class CharSheetUtil 
{
   public static Bitmap createCharSheet(int textSize, int color, boolean antiAlias)
   {
      Paint p = new Paint();
      p.setTypeface(Typeface.MONOSPACE);
      p.setTextSize(textSize);
      p.setAntiAlias(antiAlias);
      p.setColor(color);
      return createCharSheet(p);
   }
   
   public static Bitmap createCharSheet(Paint p)
   {     
      // The sheet size is fixed and does not depend on the text size, and row n has its baseline
      // at n times the text size. With size 40 the last row's baseline is at 240, and glyph parts
      // past 256 pixels fall outside the bitmap.
      Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
      Canvas c = new Canvas(b);  

      float textSize = p.getTextSize();
      
      c.drawText(" !\"#$%&'()*+,-./", 0, textSize, p);
      c.drawText("0123456789:;<=>?", 0, 2*textSize, p);
      c.drawText("@ABCDEFGHIJKLMNO", 0, 3*textSize, p);
      c.drawText("PQRSTUVWXYZ[\\]^_", 0, 4*textSize, p);
      c.drawText("`abcdefghijklmno", 0, 5*textSize, p);
      // Sixteen characters per row; the final space pads the row to sixteen characters.
      c.drawText("pqrstuvwxyz{|}~ ", 0, 6*textSize, p);
      
      return b;
   }
   
   public static int roundUpPower2(int x)
   {
      // Smearing the highest set bit into every lower bit and adding one gives the next power of
      // two. Subtracting one first keeps exact powers unchanged. For example 5 becomes 4, then 6,
      // then 7, and returns 8, while 8 becomes 7, smears to 7, and returns 8.
      x = x - 1; 
      x = x | (x >> 1); 
      x = x | (x >> 2); 
      x = x | (x >> 4); 
      x = x | (x >> 8); 
      x = x | (x >>16);
      
      return x + 1;
   }
}
