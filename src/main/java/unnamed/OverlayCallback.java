package unnamed;

/**
 * Called by BaseFragment.ensureOverlayPermission once the draw-over-apps prompt is answered or
 * not needed.
 */
public interface OverlayCallback {

    void onComplete();
}
