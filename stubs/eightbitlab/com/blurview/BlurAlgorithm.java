/*
 * Stand-in for BlurView's BlurAlgorithm (eightbitlab.com.blurview), which is not served: written
 * from this app's calls, not the real library. The type BlurView.blurAlgorithm takes.
 */
package eightbitlab.com.blurview;

/**
 * Declares no methods here, unlike the library's, which declares blur and destroy.
 */
public interface BlurAlgorithm {
}
