/*
 * Builds a text log of detection events and failures, each as one line of elapsed milliseconds and
 * a single-letter code. The first entry after creation or reset writes a start line in epoch
 * seconds. Detection steps use upper-case letters and failures use lower-case ones, so both can
 * share one log. All public methods are synchronized, so concurrent callers add whole entries. For
 * example, a BLINK and then a TIMEOUT 350 ms later give a start-seconds line, then "0:E", then
 * "350:t".
 */
package com.megvii.livenessdetection.obf;

import com.megvii.livenessdetection.Detector;

public final class ActionRecorder {
   /**
    * -1 means no entry has been written since creation or the last reset.
    */
   private long startTime = -1L;
   private StringBuilder trace = new StringBuilder();

   /**
    * A null type is ignored entirely; a constant with no listed code still writes its timestamp
    * prefix with an empty code.
    */
   public final synchronized void appendDetection(Detector.DetectionType type) {
      if(type != null) {
         this.appendTimestamp();
         StringBuilder builder = this.trace;
         String code = "";
         switch(type) {
         case NONE:
            code = "N";
            break;
         case DONE:
            code = "O";
            break;
         case BLINK:
            code = "E";
            break;
         case MOUTH:
            code = "M";
            break;
         case POS_YAW:
            code = "Y";
            break;
         case POS_YAW_LEFT:
            code = "L";
            break;
         case POS_YAW_RIGHT:
            code = "R";
            break;
         case POS_PITCH:
            code = "P";
            break;
         case POS_PITCH_UP:
            code = "U";
            break;
         case POS_PITCH_DOWN:
            code = "D";
            break;
         case AIMLESS:
            code = "A";
         }

         builder.append(code);
         this.trace.append("\n");
      }

   }

   /**
    * Follows the same line format as appendDetection, but with lower-case codes.
    */
   public final synchronized void appendFailure(Detector.DetectionFailedType type) {
      if(type != null) {
         this.appendTimestamp();
         StringBuilder builder = this.trace;
         String code = "";
         switch(type) {
         case NOTVIDEO:
            code = "n";
            break;
         case ACTIONBLEND:
            code = "b";
            break;
         case TIMEOUT:
            code = "t";
            break;
         case MASK:
            code = "m";
            break;
         case TOOMANYFACELOST:
            code = "o";
            break;
         case FACELOSTNOTCONTINUOUS:
            code = "l";
            break;
         case FACENOTCONTINUOUS:
            code = "c";
         }

         builder.append(code);
         this.trace.append("\n");
      }

   }

   // The first entry writes the start time in seconds; every entry is prefixed with the elapsed milliseconds.
   private void appendTimestamp() {
      if(this.startTime == -1L) {
         this.startTime = System.currentTimeMillis();
         this.trace.append(System.currentTimeMillis() / 1000L);
         this.trace.append("\n");
      }

      this.trace.append(System.currentTimeMillis() - this.startTime);
      this.trace.append(":");
   }

   /**
    * Drops the log and the start time, so the next entry starts a fresh log with a new
    * start-seconds line.
    */
   public final synchronized void reset() {
      this.trace = new StringBuilder();
      this.startTime = -1L;
   }

   /**
    * Returns the log in its current state.
    */
   @Override
   public final synchronized String toString() {
      return this.trace.toString();
   }
}
