/*
 * Keeps one PendoBackCapture view attached inside the current root ViewGroup and wires focus
 * changes to it. attachFocusListener runs on the dispatcher: when the ViewTreeObserver changes, it
 * removes the old global focus listener, stores the new observer, root reference and root hash,
 * then fetches or creates the capture for that hash and registers a BackCaptureFocusListener on
 * it. It then gives the focused view a key listener, or lets the capture take focus. The observer,
 * listener, root and hash fields must be set before the capture lookup reads them.
 */
package sdk.pendo.io.focus

import android.view.ViewGroup
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdk.pendo.io.keys.FocusKeyHelper
import sdk.pendo.io.listeners.BackCaptureFocusListener
import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.views.custom.PendoBackCapture

class FocusHandler(private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate) {
    private var observer: ViewTreeObserver? = null
    private var focusListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    private var currentViewRoot: WeakReference<ViewGroup>? = null
    // One back capture per root view, keyed by the root view's hash code
    private val backCaptures = HashMap<Int, WeakReference<PendoBackCapture>>()
    /**
     * Stays -1 until the first attach.
     */
    private var rootViewHash: Int = -1

    private fun getOrCreateBackCapture(): PendoBackCapture? {
        val viewGroup = currentViewRoot?.get() ?: return null
        val existingBackCapture = backCaptures[rootViewHash]?.get()
        if (existingBackCapture != null) {
            // A null parent means the cached capture was detached, so it is added back.
            if (existingBackCapture.parent == null)
                addPendoBackCaptureToViewGroup(viewGroup, existingBackCapture)
            return existingBackCapture
        } else {
            val viewGroupContext = viewGroup.context
            val newBackCapture = PendoBackCapture(viewGroupContext).also {
                backCaptures[rootViewHash] = WeakReference(it)
            }
            addPendoBackCaptureToViewGroup(viewGroup, newBackCapture)
            return newBackCapture
        }
    }

    @Synchronized
    private fun addPendoBackCaptureToViewGroup(
        viewGroup: ViewGroup,
        pendoBackCapture: PendoBackCapture
    ) {
        GlobalScope.launch(dispatcher) {
            try {
                // Skipping here avoids adding the same view twice; removing it from any old parent
                // first is needed because addView throws for a view that already has a parent.
                if (pendoBackCapture.parent == viewGroup) return@launch
                (pendoBackCapture.parent as? ViewGroup)?.removeView(pendoBackCapture)
                viewGroup.addView(pendoBackCapture)
            } catch (e: Exception) {
                PendoLogger.w(e, "Error adding pendoBackCapture")
            }
        }
    }

    fun attachFocusListener(
        viewTree: ViewTreeObserver,
        currentViewRef: WeakReference<ViewGroup>
    ) {
        GlobalScope.launch(dispatcher) {
            try {
                // The same observer means the same root, so only the capture's attachment is
                // checked and no new listener is added.
                val backCapture: PendoBackCapture? = if (observer != viewTree) {
                    // Calling remove on an observer that is no longer alive throws, hence the
                    // isAlive check.
                    observer?.takeIf { it.isAlive }?.removeOnGlobalFocusChangeListener(focusListener)
                    observer = viewTree
                    // A cleared weak reference gives the hash 0.
                    rootViewHash = currentViewRef.get()?.hashCode() ?: 0
                    currentViewRoot = currentViewRef
                    getOrCreateBackCapture()?.also {
                        focusListener = BackCaptureFocusListener(it).apply {
                            viewTree.addOnGlobalFocusChangeListener(this)
                        }
                    }
                } else {
                    getOrCreateBackCapture()
                }

                backCapture?.let { addKeyListenerToFocusedViewOrCapture(it) }
            } catch (e: Exception) {
                PendoLogger.w(e, "Error adding Focus Listener")
            }
        }
    }

    private fun addKeyListenerToFocusedViewOrCapture(backCapture: PendoBackCapture) {
        GlobalScope.launch(dispatcher) {
            // With no focused view in the root, the capture requests focus instead.
            val focusedView = currentViewRoot?.get()?.findFocus()
            if (focusedView != null) {
                FocusKeyHelper.addKeyListener(focusedView, backCapture)
            } else {
                backCapture.requestFocus()
            }
        }
    }
}
