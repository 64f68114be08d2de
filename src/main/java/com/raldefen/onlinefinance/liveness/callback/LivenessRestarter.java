/*
 * A single-method hook for starting a liveness check over again.
 */
package com.raldefen.onlinefinance.liveness.callback;

/**
 * 
 * 检测重新retry
 * 
 */
public interface LivenessRestarter {
	public void restartLiveness();
}
