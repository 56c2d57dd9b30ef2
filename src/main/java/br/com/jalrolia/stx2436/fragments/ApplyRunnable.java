/*
 * Posted to the fragment's handler so that its current frame is sent after a delay instead of at
 * once.
 */
package br.com.jalrolia.stx2436.fragments;

class ApplyRunnable
  implements Runnable
{
  EqualizerFragment fragment;
  
  ApplyRunnable(EqualizerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public void run()
  {
    this.fragment.sendCurrentFrame();
  }
}
