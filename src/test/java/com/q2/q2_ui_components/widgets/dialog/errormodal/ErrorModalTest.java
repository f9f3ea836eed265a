/*
 * Shows ErrorModal in a plain AppCompatActivity and checks the title and message it displays. It
 * then recreates the activity and checks that the FragmentManager restores the modal with the same
 * text, and finally closes it. FontManager is given the activity's assets before the modal is
 * built. The main looper is idled after each step so the fragment transactions have run before the
 * view is read.
 */
package com.q2.q2_ui_components.widgets.dialog.errormodal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.q2.q2_ui_components.R;
import com.q2.q2_ui_components.utils.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ErrorModalTest {

    @Test
    public void showsItsTitleAndMessageSurvivesRecreationAndCloses() {
        // try-with-resources closes the controller at the end, even when an assertion fails.
        try (ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
            FontManager.init(controller.get().getAssets());
            new ErrorModal.Builder().title("Deposit failed").primaryMessage("The check image is blurry.").build()
                    .show(controller.get().getSupportFragmentManager(), ErrorModal.TAG);
            // show only posts its transaction; idling the main looper lets the dialog appear.
            shadowOf(Looper.getMainLooper()).idle();

            ErrorModal modal = shownModal(controller.get().getSupportFragmentManager());
            assertEquals("Deposit failed", text(modal, R.id.error_modal_title_text_view));
            assertEquals("The check image is blurry.", text(modal, R.id.error_modal_message_body));
            // Q2BaseModal themed the view once it was created.
            assertTrue(modal.requireView().findViewById(R.id.error_modal_primary_button).getBackground() instanceof StateListDrawable);

            // The FragmentManager recreates the modal with its no-arg constructor.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // The manager is fetched again because recreation gives a new activity with its own
            // FragmentManager.
            FragmentManager fragmentManager = controller.get().getSupportFragmentManager();
            ErrorModal restored = shownModal(fragmentManager);
            assertEquals("Deposit failed", text(restored, R.id.error_modal_title_text_view));

            // The close button dismisses the modal, and once the looper has run the tag no longer
            // finds it.
            restored.requireView().findViewById(R.id.error_modal_close_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(fragmentManager.findFragmentByTag(ErrorModal.TAG));
        }
    }

    private static ErrorModal shownModal(FragmentManager fragmentManager) {
        ErrorModal modal = (ErrorModal) fragmentManager.findFragmentByTag(ErrorModal.TAG);
        assertNotNull(modal);
        // requireDialog throws if the fragment has no dialog, so this also proves one was created.
        assertTrue(modal.requireDialog().isShowing());
        return modal;
    }

    private static String text(ErrorModal modal, int id) {
        // Reads from the modal's own view, which requireView demands is already created.
        return ((TextView) modal.requireView().findViewById(id)).getText().toString();
    }
}
