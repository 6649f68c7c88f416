/*
 * Robolectric tests of the dialog base class through a probe dialog shown by its builder in the
 * example activity. The probe records whether the dialog manager is set during initData and
 * onPostCreate, and which callbacks reach it from a parent. The tests cover showing only in a
 * resumed activity, window theme and size, state switching, messages, progress and confirm
 * dialogs, child and parent fragments, and restoring the container id after recreation.
 */
package com.drarerex.frame.view.fragment.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drarerex.frame.R;
import com.drarerex.frame.example.ExampleActivity;
import com.drarerex.frame.example.ExampleDialog;
import com.drarerex.frame.example.ExampleFragment;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.rxjava3.disposables.Disposable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {
    private ActivityController<ExampleActivity> controller;
    private ProbeDialog dialog;

    /**
     * Records whether the dialog manager is set in its creation steps, and what its parent forwards.
     */
    public static class ProbeDialog extends ExampleDialog {
        final List<String> calls = new ArrayList<>();
        /**
         * This starts true, so a false value proves initData ran and saw no manager rather than
         * never running.
         */
        boolean managerInInitData = true;
        /**
         * This starts false and becomes true only if onPostCreate runs with the manager set.
         */
        boolean managerInPostCreate;

        @Override
        protected void initData() {
            managerInInitData = dialogManager != null;
        }

        @Override
        protected void onPostCreate() {
            managerInPostCreate = dialogManager != null;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            calls.add("result " + requestCode);
        }

        @Override
        public void onResumeOnReturn() {
            super.onResumeOnReturn();
            calls.add("return");
        }

        public static class Builder extends CoreBuilder<Builder, ProbeDialog> {
            /**
             * Needed so show() creates the probe class instead of ExampleDialog.
             */
            @Override
            protected Class<ProbeDialog> getFragmentClass() {
                return ProbeDialog.class;
            }
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // show() finds the resumed activity on its own; the container id is checked again after
        // recreation.
        dialog = new ProbeDialog.Builder().setContainerId(R.id.example_container).show();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return dialog.requireView().findViewById(id).getVisibility();
    }

    @Test
    public void builderShowsInTheCurrentActivityOnly() {
        // The builder adds the dialog to the activity's manager under the tag "1".
        assertSame(dialog, controller.get().getSupportFragmentManager().findFragmentByTag("1"));
        assertTrue(dialog.requireDialog().isShowing());
        // setCancelableState reaches the underlying platform Dialog.
        dialog.setCancelableState(false);
        assertFalse(shadowOf(dialog.requireDialog()).isCancelable());
        controller.pause();
        // With no resumed activity, show() still returns a dialog, but it is never added.
        ProbeDialog unshown = new ProbeDialog.Builder().show();
        idle();
        assertNotNull(unshown);
        assertFalse(unshown.isAdded());
    }

    @Test
    public void windowIsThemedFullAndTransparentAfterOrderedCreation() {
        Window window = dialog.requireDialog().getWindow();
        // The dialog uses BaseDialogTheme, has no title, fills the window and has a transparent
        // background.
        assertEquals(R.style.BaseDialogTheme, ((ContextThemeWrapper) dialog.requireDialog().getContext()).getThemeResId());
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getAttributes().height);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        // The manager is set between initData and onPostCreate, so code that needs it belongs in
        // onPostCreate.
        assertFalse(dialog.managerInInitData);
        assertTrue(dialog.managerInPostCreate);
    }

    @Test
    public void multiStateLayoutShowsEachState() {
        // The error state takes no message here and hides the content.
        dialog.showError();
        assertEquals(View.VISIBLE, visibility(R.id.state_error));
        assertEquals(View.GONE, visibility(R.id.example_dialog_content));
        dialog.showLoading();
        assertEquals(View.VISIBLE, visibility(R.id.state_loading));
        dialog.showNoDataState();
        assertEquals(View.VISIBLE, visibility(R.id.state_no_data));
        dialog.showContent();
        assertEquals(View.VISIBLE, visibility(R.id.example_dialog_content));
        assertEquals(View.GONE, visibility(R.id.state_no_data));
    }

    @Test
    public void messagesProgressConfirmAndDismiss() {
        dialog.showProgress("Wait");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        Activity activity = controller.get();
        // Unlike the fragment, the dialog shows messages as a snackbar in the activity, and its
        // action shares the text through a chooser.
        dialog.showMessageRes(R.string.example_question);
        idle();
        assertEquals("Keep the example?",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Keep the example?\n"));

        final List<Integer> answers = new ArrayList<>();
        // The title comes from the question and the items from the string array.
        dialog.showConfirmDialog(R.string.example_question, R.array.example_options, new OnAsyncSetter<Integer>() {
            @Override
            public void setValue(Integer value) {
                answers.add(value);
            }
        });
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep the example?", shadowOf(confirm).getTitle().toString());
        assertArrayEquals(new CharSequence[]{"Keep", "Drop"}, shadowOf(confirm).getItems());
        shadowOf(confirm).clickOnItem(1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The item index arrives first, then the button, both through the same callback.
        assertEquals(Arrays.asList(1, DialogInterface.BUTTON_POSITIVE), answers);

        controller.pause().stop();
        // Dismissing after the activity stops must not throw.
        dialog.dismiss();
    }

    @Test
    public void childrenParentForwardingAndStateRestore() {
        ProbeDialog child = new ProbeDialog();
        assertTrue(dialog.addFragment(R.id.example_dialog_child, child));
        idle();
        assertSame(dialog, child.getParentFragment());
        ProbeDialog other = new ProbeDialog();
        // replaceFragment swaps the child in example_dialog_child, so the first child is removed
        // and the new one gets the same parent.
        dialog.replaceFragment(R.id.example_dialog_child, other);
        idle();
        assertFalse(child.isAdded());
        assertSame(dialog, other.getParentFragment());
        Disposable later = Disposable.empty();
        // The removed child does not dispose a disposable added to it after removal.
        child.addDisposable(later);
        assertFalse(later.isDisposed());

        dialog.onActivityResult(3, Activity.RESULT_OK, null);
        dialog.onResumeOnReturn();
        // The activity result and onResumeOnReturn reach the current child in the order they were
        // called.
        assertEquals(Arrays.asList("result 3", "return"), other.calls);
        dialog.setMenuVisibility(false);
        // Menu visibility passes down to the child.
        assertFalse(other.isMenuVisible());

        ExampleFragment sibling = new ExampleFragment();
        // A dialog can add to the activity's container with a back stack entry, through the
        // activity's manager.
        assertTrue(dialog.addFragmentToParent(R.id.example_container, sibling));
        idle();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        assertSame(manager, sibling.getParentFragmentManager());
        assertEquals(1, manager.getBackStackEntryCount());

        controller.recreate();
        idle();
        ProbeDialog restored = (ProbeDialog) controller.get().getSupportFragmentManager().findFragmentByTag("1");
        // After recreation the dialog is found under the same tag and still has its container id.
        assertEquals(R.id.example_container, restored.containerViewId);
    }
}
