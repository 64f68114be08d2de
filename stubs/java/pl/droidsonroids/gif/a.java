// Stand-in for android-gif-drawable's obfuscated listener (pl.droidsonroids.gif.a): an AnimationListener whose lg() runs when a loop completes.
package pl.droidsonroids.gif;

public abstract class a implements AnimationListener {
    public abstract void lg();

    @Override
    public void onAnimationCompleted(int loopNumber) {
        lg();
    }
}
