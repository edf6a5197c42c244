/*
 * Keeps the timestamps of the last LENGTH register calls in a ring buffer and estimates event
 * rates from them.
 */
package com.norvidor.client.util;

public class FrequencyUnit {
  
  public static int LENGTH=10000;
  private long [] occurrences;
  private int i;
  
  public FrequencyUnit () {
    occurrences = new long [LENGTH];
    i = 0;
    for (int l=0; l<LENGTH; l++) {
      occurrences[l] = 0;
    }
  }
  
  public synchronized void register () {    
    occurrences[i] = System.currentTimeMillis();
    i++;
    if (i==LENGTH)
      i=0;
  }
  
  public long getFrequency (long n) {
    int cant = 0;
    int h = i-1;
    if (h==-1)
      h = LENGTH-1;
    long now = System.currentTimeMillis()+1;
    // Counts entries from the last n ms, newest first; a zero slot was never filled and ends the
    // walk.
    while (now-n<=occurrences[h] && occurrences[h]!=0 && cant < LENGTH) {
      cant++;
      h--;
      if (h==-1)
        h = LENGTH-1;
    }
    return (long)cant;
  }
  
  public float getFrequency() {
    int h = i;
    // Before the buffer wraps, slot i is 0, so the rate comes out near zero.
    float intervalo = System.currentTimeMillis()+1-occurrences[h];
    return (float)1000*LENGTH/intervalo;
  }
  
}
