package com.selvimex.pdi;

import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.R;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.WorkQueueFragmentMeta;
import com.selvimex.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The steps the inspection job tests share: the app's shell, its login and the Inspection tile. */
final class InspectionShell {

    /** The shell's lifecycle, to leave it for another screen and come back. */
    private static ActivityController<CxCloudActivity> controller;

    private InspectionShell() {
    }

    /** Another screen covers the shell. */
    static void leave() {
        controller.pause().stop();
    }

    /** The user comes back to the shell. */
    static void comeBack() {
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's shell with this user logged in through its login screen, on the home grid. */
    static CxCloudActivity logIn(String loginId, String password) throws Exception {
        // logged out: the shell opens on its login screen
        StandIn.cleanApp();
        // the shell starts without a splash: no tenant config left by an earlier test
        CXBranding.getInstance().setCxCloudConfigSource(null);
        controller = Robolectric.buildActivity(CxCloudActivity.class).setup().visible();
        CxCloudActivity shell = controller.get();
        MainActivity.getMainActivityInstance().setActivity(shell);
        StandIn.signIn(shell, loginId, password);
        return shell;
    }

    /** Taps the home tile Inspection and gives its work queue once its list is in. */
    static WorkQueueFragmentMeta openInspections(CxCloudActivity shell) throws Exception {
        StandIn.tapTile(shell, "SB_INSPECTION_MAIN");
        waitFor(() -> {
            runStartedServices();
            return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WorkQueueFragmentMeta;
        });
        WorkQueueFragmentMeta queue = (WorkQueueFragmentMeta) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> {
            runStartedServices();
            return queue.mzInboxListView != null && queue.mzInboxListView.inboxHomeList != null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return queue;
    }

    /** Waits until this screen starts one of this class (other screens it starts are passed over) and gives its intent. */
    static Intent started(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            runStartedServices();
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null)
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the latest dialog shown, "" when it has none. */
    static String message() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
